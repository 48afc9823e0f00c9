/*
 * Checks the app shell: that the loop ticks and paints the game view, that Android keys reach
 * Input.keyLatch as single bits, and that state ids map to their names. It also checks that
 * ST_DESTROY opens the exit URL and ends the process, and that a rotation resizes the running
 * game's canvas. latchOf clears the latch and sends one full press, down then up, so its result
 * holds only the bits that press left.
 */
package com.nordanix.android.thawk11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static int latchOf(int keyCode) {
        Input.keyLatch = 0;
        Game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Game.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return Input.keyLatch;
    }

    @Test
    public void loopTicksAndPaints() throws Exception {
        Game.launch();
        assertEquals(States.ST_START, States.state);
        Game.until(States.ST_CONFIRM, 1000);
        View view = Game.activity.findViewById(R.id.gameview);
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // Samples every second row and column and ignores alpha, so more than 100 lit samples show
        // the screen was drawn on.
        int lit = 0;
        for (int y = 0; y < shot.getHeight(); y += 2)
            for (int x = 0; x < shot.getWidth(); x += 2)
                if ((shot.getPixel(x, y) & 0xffffff) != 0)
                    lit++;
        assertTrue(lit > 100);
        // The canvas takes the view's height, and halfCanvasWidth stays at half of canvasWidth.
        assertEquals(Control.canvasWidth / 2, Control.halfCanvasWidth);
        assertEquals(view.getHeight(), Control.canvasHeight);
    }

    @Test
    public void keysReachStatesAsBits() throws Exception {
        Game.launch();
        // Each key sets exactly one bit: DPAD_CENTER gives 16, bit 4, and SOFT_RIGHT gives
        // 8388608, bit 23.
        assertEquals(16, latchOf(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(64, latchOf(KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(2048, latchOf(KeyEvent.KEYCODE_9));
        assertEquals(1048576, latchOf(KeyEvent.KEYCODE_0));
        assertEquals(524288, latchOf(KeyEvent.KEYCODE_1));
        assertEquals(2097152, latchOf(KeyEvent.KEYCODE_BACK));
        assertEquals(4194304, latchOf(KeyEvent.KEYCODE_SOFT_LEFT));
        assertEquals(8388608, latchOf(KeyEvent.KEYCODE_SOFT_RIGHT));
        // With number-only input the centre key sets nothing, while DEL gives 512.
        Input.numberKeyInputOnly = true;
        assertEquals(0, latchOf(KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(512, latchOf(KeyEvent.KEYCODE_DEL));
        Input.numberKeyInputOnly = false;
        // One game tick must leave the latch at 0, and none of these keys, BACK included, may
        // finish the activity.
        Game.idle(50);
        assertEquals(0, Input.keyLatch);
        assertFalse(Game.activity.isFinishing());
    }

    @Test
    public void stateNames() {
        // Names come back exactly as the constants are spelled, and Play's ST_PLAY_RUN is named
        // too.
        assertEquals("ST_MAIN_MENU", States.getStateName(States.ST_MAIN_MENU));
        assertEquals("ST_DEMO_UNAVALIABLE", States.getStateName(States.ST_DEMO_UNAVALIABLE));
        assertEquals("ST_PLAY_RUN", States.getStateName(Play.ST_PLAY_RUN));
    }

    @Test
    public void destroyEndsTheAppThroughTheExitURL() throws Exception {
        Game.toMainMenu();
        Control.exitURL = "http://127.0.0.1/exit";
        // Within one 50 ms idle, ST_DESTROY must finish the activity, start a VIEW intent for
        // Control.exitURL and kill the process.
        States.newState(States.ST_DESTROY);
        Game.idle(50);
        assertTrue(Game.activity.isFinishing());
        Intent next = shadowOf(Game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://127.0.0.1/exit", next.getDataString());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void rotationReachesTheRunningGame() throws Exception {
        Game.toMainMenu();
        int width = Control.canvasWidth;
        // Replaying the landscape change must keep the same activity, so the game stays on its
        // main menu while the canvas width follows the view.
        RuntimeEnvironment.setQualifiers("+land");
        assertSame(Game.activity, Game.controller.configurationChange().get());
        Game.idle(50);
        assertEquals(States.ST_MAIN_MENU, States.state);
        assertNotEquals(width, Control.canvasWidth);
        assertEquals(Game.activity.findViewById(R.id.gameview).getWidth(), Control.canvasWidth);
    }
}
