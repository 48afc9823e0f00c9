/*
 * Reads a font resource's pixel size and colour and sets them on the Graphics before each measure
 * or draw, because the Graphics keeps one current size and colour for every font.
 */
package com.nordanix.android.thawk11;

import android.graphics.Paint;

import glu.me2android.lcdui.Graphics;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * A font resource: its size in pixels (one byte) and its colour (an int, 0xRRGGBB), drawn with
 * the platform's typeface. A negative id is the platform's plain font, white.
 */
public class GluFont {

    private int size = 14;
    private int colour = 0xffffff;
    private int height;

    public GluFont(long id) {
        // A negative id keeps the defaults of 14 pixels and white.
        if (id < 0)
            return;
        try {
            // A read error keeps whatever was read before it.
            DataInputStream in = ResMgr.getResourceStream((int) id);
            size = in.readUnsignedByte();
            colour = in.readInt();
            ResMgr.closeStream(in);
        } catch (IOException e) {
        }
    }

    /** Measured once: the views ask for it several times a frame. */
    public int getHeight() {
        if (height == 0) {
            Paint p = new Paint();
            p.setTextSize(size);
            Paint.FontMetricsInt m = p.getFontMetricsInt();
            // Ascent is negative, so this is its magnitude plus descent; a result of 0 would be
            // measured again on the next call.
            height = m.descent - m.ascent;
        }
        return height;
    }

    public int stringWidth(Graphics g, String s) {
        g.setFontSize(size);
        return g.stringWidth(s);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        g.setFontSize(size);
        g.setColor(colour);
        g.drawString(s, x, y, anchor);
    }
}
