/*
 * Turns Android key codes into J2ME-style bit flags and keeps two sets: keyState for keys held and
 * keyLatch for presses since the last tick, which Control clears after each tick. Touches on the
 * soft-key bar become soft-key presses, and other touches go to TouchManager. setCommands picks
 * the two soft-key labels, and paintSoftKeys tiles the bar image along the bottom and draws the
 * labels in the main font.
 */
package com.nordanix.android.thawk11;

import android.view.KeyEvent;

import glu.me2android.lcdui.Graphics;

/**
 * The keys as bits: up 1, down 2, fire 16, right 32, left 64, clear 512, the digits '9' 2048 up
 * to '0' 1048576, Back 2097152, the left soft key 4194304 and the right soft key 8388608.
 */
public class Input {

    public static final int KEY_LEFT_SOFT = 4194304;
    public static final int KEY_RIGHT_SOFT = 8388608;
    /**
     * The ten digit bits, 2048 up to 1048576, which keyPressed lets through when
     * numberKeyInputOnly is set.
     */
    private static final int DIGITS = 2048 | 4096 | 8192 | 16384 | 32768 | 65536 | 131072 | 262144 | 524288 | 1048576;

    /** Keys held now. */
    public static int keyState;
    /** Keys pressed since the last tick. */
    public static int keyLatch;
    /** Only digits, clear and the soft keys get through. */
    public static boolean numberKeyInputOnly;

    public static char[] strOkay, strBack, strAdjust, strPause, strExit;
    /** The soft-key bar, drawn at the bottom of the screen. */
    public static DeviceImage skImage;
    private static char[] leftLabel, rightLabel;

    public static int keyBit(int keyCode) {
        if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
            return 1048576 >> (keyCode == KeyEvent.KEYCODE_0 ? 0 : keyCode - KeyEvent.KEYCODE_0);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: return 1;
            case KeyEvent.KEYCODE_DPAD_DOWN: return 2;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: return 16;
            case KeyEvent.KEYCODE_DPAD_RIGHT: return 32;
            case KeyEvent.KEYCODE_DPAD_LEFT: return 64;
            case KeyEvent.KEYCODE_DEL: return 512;
            case KeyEvent.KEYCODE_BACK: return 2097152;
            case KeyEvent.KEYCODE_SOFT_LEFT:
            // The menu key acts as the left soft key.
            case KeyEvent.KEYCODE_MENU: return KEY_LEFT_SOFT;
            case KeyEvent.KEYCODE_SOFT_RIGHT: return KEY_RIGHT_SOFT;
            // Unmapped keys give 0, which Control passes on to View.
            default: return 0;
        }
    }

    public static void keyPressed(int bit) {
        // The filter applies to presses only; releases always clear their bit.
        if (numberKeyInputOnly && (bit & (DIGITS | 512 | KEY_LEFT_SOFT | KEY_RIGHT_SOFT)) == 0)
            return;
        keyState |= bit;
        keyLatch |= bit;
    }

    public static void keyReleased(int bit) {
        // Only the held set changes, so a press already latched is still seen by the next tick.
        keyState &= ~bit;
    }

    public static boolean isLatched(int bit) {
        return (keyLatch & bit) != 0;
    }

    public static void releaseAll() {
        // Latched presses are kept.
        keyState = 0;
    }

    public static void clearKeyState(int bits) {
        // Clears both sets, so a handled press is not seen again in the same tick.
        keyState &= ~bits;
        keyLatch &= ~bits;
    }

    /** 1 Okay and 4 Adjust on the left soft key; 2 Back, 8 Pause and 16 Exit on the right. */
    public static void setCommands(int cmds) {
        // When several bits are set, Okay beats Adjust, and Exit beats Pause, which beats Back;
        // cmds 6 gives Adjust and Back.
        leftLabel = (cmds & 1) != 0 ? strOkay : (cmds & 4) != 0 ? strAdjust : null;
        rightLabel = (cmds & 16) != 0 ? strExit : (cmds & 8) != 0 ? strPause : (cmds & 2) != 0 ? strBack : null;
        if (skImage == null)
            skImage = new DeviceImage(GluImage.getImageData(0x020001d5));
    }

    /** A tap on a soft-key label presses that key; any other tap goes to TouchManager. */
    public static void touched(int x, int y) {
        // The bar is the bottom strip as tall as the image; a side's key is pressed only while its
        // label shows, so a tap on an empty side goes to TouchManager.
        boolean onBar = skImage != null && y >= Control.canvasHeight - skImage.getHeight();
        // The outer thirds are the hit areas: on a 240-wide screen, x below 80 or x from 160 up.
        if (onBar && leftLabel != null && x < Control.canvasWidth / 3)
            keyPressed(KEY_LEFT_SOFT);
        else if (onBar && rightLabel != null && x >= Control.canvasWidth * 2 / 3)
            keyPressed(KEY_RIGHT_SOFT);
        else {
            TouchManager.pointerLatched = true;
            TouchManager.pointerX = x;
            TouchManager.pointerY = y;
        }
    }

    public static void paintSoftKeys(Graphics g) {
        if (skImage == null || (leftLabel == null && rightLabel == null))
            return;
        int y = Control.canvasHeight - skImage.getHeight();
        // Tiled from the left, so the last copy may run past the right edge.
        for (int x = 0; x < Control.canvasWidth; x += skImage.getWidth())
            skImage.draw(g, x, y);
        // Labels are centred on the bar's middle line, 4 pixels in from each edge.
        int textY = Control.canvasHeight - skImage.getHeight() / 2;
        if (leftLabel != null)
            States.mainFont.drawString(g, new String(leftLabel), 4, textY, Graphics.LEFT | Graphics.VCENTER);
        if (rightLabel != null)
            States.mainFont.drawString(g, new String(rightLabel), Control.canvasWidth - 4, textY, Graphics.RIGHT | Graphics.VCENTER);
    }
}
