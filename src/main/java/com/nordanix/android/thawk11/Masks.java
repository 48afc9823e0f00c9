/*
 * Packs a boolean list into an int, item i into bit i, so [true, false, true] gives 5.
 */
package com.nordanix.android.thawk11;

public class Masks {

    /** Bit i set for each item i that is true. */
    public static int generateMask(boolean[] items) {
        int mask = 0;
        for (int i = 0; i < items.length; i++)
            if (items[i])
                mask |= 1 << i;
        return mask;
    }
}
