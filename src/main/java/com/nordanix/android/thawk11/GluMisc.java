/*
 * Small helpers: a sleep that ignores interruption, and an in-place quicksort that orders ints by
 * a masked part of each, carrying the other bits along unchanged.
 */
package com.nordanix.android.thawk11;

public class GluMisc {

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Sorts keys[lo..hi] in place by (key & mask). */
    public static void quickSort(int[] keys, int lo, int hi, int mask) {
        if (lo >= hi)
            return;
        // The pivot is the masked value of the middle item; items with equal masked keys can land
        // on either side, so their order is not kept.
        int pivot = keys[(lo + hi) >>> 1] & mask;
        int i = lo, j = hi;
        while (i <= j) {
            while ((keys[i] & mask) < pivot) i++;
            while ((keys[j] & mask) > pivot) j--;
            if (i <= j) {
                int t = keys[i];
                keys[i++] = keys[j];
                keys[j--] = t;
            }
        }
        quickSort(keys, lo, j, mask);
        quickSort(keys, i, hi, mask);
    }
}
