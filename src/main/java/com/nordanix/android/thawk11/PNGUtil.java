/*
 * Rescales image bytes: decodes the PNG, scales both sides by quantum/max with filtering, and
 * encodes the result as PNG at quality 100.
 */
package com.nordanix.android.thawk11;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class PNGUtil {

    /** The PNG scaled by quantum / max, encoded as PNG again. */
    public static byte[] createScaledDownCopy(byte[] png, int quantum, int max) {
        Bitmap src = BitmapFactory.decodeByteArray(png, 0, png.length);
        Bitmap scaled = Bitmap.createScaledBitmap(src,
                Math.max(1, src.getWidth() * quantum / max), Math.max(1, src.getHeight() * quantum / max), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
