/*
 * Screen-wide helpers that take the canvas size from Control, so they cover the whole view only
 * after onSizeChanged.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

public class GluUI {

    public static void setFullClip(Graphics g) {
        g.setClip(0, 0, Control.canvasWidth, Control.canvasHeight);
    }

    public static void clear(Graphics g, int colour) {
        g.setColor(colour);
        g.fillRect(0, 0, Control.canvasWidth, Control.canvasHeight);
    }
}
