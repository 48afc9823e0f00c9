/*
 * Reading helpers for resource streams; both read exactly what is asked and throw an IOException
 * such as EOFException when the stream ends early.
 */
package com.nordanix.android.thawk11;

import java.io.DataInputStream;
import java.io.IOException;

public class GluIO {

    public static byte[] readByteArray(DataInputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        in.readFully(data);
        return data;
    }

    /** An int count, then that many ints. */
    public static int[] initArrayInt(DataInputStream in) throws IOException {
        // A negative count throws NegativeArraySizeException before any element is read.
        int[] array = new int[in.readInt()];
        for (int i = 0; i < array.length; i++)
            array[i] = in.readInt();
        return array;
    }
}
