/*
 * Wraps an Android Bitmap as a J2ME-style image: the decoded source plus up to eight transformed
 * bitmaps, each built on demand by loadTransform with a Matrix and drawn anchored top-left through
 * the Graphics wrapper. Transforms are freed one at a time, and the source goes with the last,
 * after which a new transform needs the PNG bytes again.
 */
package com.nordanix.android.thawk11;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import glu.me2android.lcdui.Graphics;

/**
 * An image on the device. It keeps the source bitmap and any of the eight J2ME sprite transforms
 * of it (0 none, 1 mirror+rot180, 2 mirror, 3 rot180, 4 mirror+rot270, 5 rot90, 6 rot270,
 * 7 mirror+rot90) that have been loaded.
 */
public class DeviceImage {

    /**
     * Indexed by transform number: the rotation angle for each of the eight, with MIRROR telling
     * which ones flip horizontally first.
     */
    private static final int[] ROTATION = { 0, 180, 0, 180, 270, 90, 270, 90 };
    private static final boolean[] MIRROR = { false, true, true, false, true, false, false, true };

    private Bitmap source;
    private final Bitmap[] transforms = new Bitmap[8];

    public DeviceImage() {
    }

    /** From PNG bytes. */
    public DeviceImage(byte[] png) {
        loadTransform(png, 0);
    }

    /** The part (x, y, w, h) of another image. */
    public DeviceImage(DeviceImage src, int x, int y, int w, int h) {
        // The cut-out becomes both the source and transform 0, so it can be drawn at once.
        source = transforms[0] = Bitmap.createBitmap(src.source, x, y, w, h);
    }

    public int getWidth() {
        return source == null ? 0 : source.getWidth();
    }

    public int getHeight() {
        return source == null ? 0 : source.getHeight();
    }

    public void draw(Graphics g, int x, int y) {
        // Draws the untransformed bitmap, which has to have been loaded.
        drawTransform(g, x, y, 0);
    }

    /** A transform of an image that holds none yet is built from the PNG bytes. */
    public boolean loadTransformRequiresRawBytes(int transform) {
        // The transform argument does not change the answer; only whether a source is kept.
        return source == null;
    }

    public void loadTransform(byte[] png, int transform) {
        // With null bytes the kept source is reused, so null works only while some transform still
        // holds it.
        if (png != null)
            source = BitmapFactory.decodeByteArray(png, 0, png.length);
        Matrix m = new Matrix();
        // preScale puts the flip before the rotation set by postRotate, so transform 2 is a plain
        // mirror and 1 is a mirror then a 180 turn.
        if (MIRROR[transform])
            m.preScale(-1, 1);
        m.postRotate(ROTATION[transform]);
        // With a 90 or 270 rotation createBitmap swaps width and height, so transforms 4 to 7 come
        // out h by w.
        transforms[transform] = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false);
    }

    /** Lets the transform go; with the last one the source goes too. */
    public void dumpTransform(int transform) {
        transforms[transform] = null;
        if (!isAnyTransformLoaded())
            source = null;
    }

    public boolean isTransformLoaded(int transform) {
        return transforms[transform] != null;
    }

    public boolean isAnyTransformLoaded() {
        for (Bitmap b : transforms)
            if (b != null)
                return true;
        return false;
    }

    public void drawTransform(Graphics g, int x, int y, int transform) {
        g.drawImage(transforms[transform], x, y, Graphics.TOP | Graphics.LEFT);
    }
}
