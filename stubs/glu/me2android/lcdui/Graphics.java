// Stand-in for the maker's J2ME-to-Android layer (glu.me2android), which can't be had: J2ME's
// Graphics over an android.graphics.Canvas, with J2ME colours and anchors.
package glu.me2android.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Graphics {

    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;

    private final Canvas canvas;
    private final Paint paint = new Paint();

    public Graphics(Canvas canvas) {
        this.canvas = canvas;
        paint.setAntiAlias(true);
        paint.setTextSize(14);
        setClip(0, 0, canvas.getWidth(), canvas.getHeight());
    }

    /** 0xRRGGBB, opaque. */
    public void setColor(int rgb) {
        paint.setColor(0xff000000 | rgb);
    }

    /** The text size in pixels that drawString and stringWidth use (J2ME: the font). */
    public void setFontSize(int size) {
        paint.setTextSize(size);
    }

    public int stringWidth(String s) {
        return (int) Math.ceil(paint.measureText(s));
    }

    public void setClip(int x, int y, int width, int height) {
        canvas.restoreToCount(1);
        canvas.save();
        canvas.clipRect(x, y, x + width, y + height);
    }

    public void fillRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void drawRect(int x, int y, int width, int height) {
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(x, y, x + width, y + height, paint);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    /**
     * J2ME throws IllegalArgumentException for a VCENTER or other invalid text anchor, while this
     * stub checks nothing and centres the text on VCENTER.
     */
    public void drawString(String str, int x, int y, int anchor) {
        paint.setStyle(Paint.Style.FILL);
        Paint.FontMetricsInt m = paint.getFontMetricsInt();
        int w = stringWidth(str);
        if ((anchor & HCENTER) != 0) x -= w / 2;
        else if ((anchor & RIGHT) != 0) x -= w;
        if ((anchor & BOTTOM) != 0) y -= m.descent;
        else if ((anchor & VCENTER) != 0) y -= (m.ascent + m.descent) / 2;
        else if ((anchor & BASELINE) == 0) y -= m.ascent; // TOP, and no vertical anchor
        canvas.drawText(str, x, y, paint);
    }

    /**
     * Anchors go unchecked here, while J2ME throws IllegalArgumentException for invalid ones such
     * as BASELINE, which this stub aligns as TOP.
     */
    public void drawImage(Bitmap image, int x, int y, int anchor) {
        if ((anchor & HCENTER) != 0) x -= image.getWidth() / 2;
        else if ((anchor & RIGHT) != 0) x -= image.getWidth();
        if ((anchor & VCENTER) != 0) y -= image.getHeight() / 2;
        else if ((anchor & BOTTOM) != 0) y -= image.getHeight();
        canvas.drawBitmap(image, x, y, null);
    }
}
