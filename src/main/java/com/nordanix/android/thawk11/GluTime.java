/*
 * Eight countdown timers, each slot holding the time left and, for repeating ones, its period.
 */
package com.nordanix.android.thawk11;

public class GluTime {

    private static final int[] timeLeft = new int[8];
    private static final int[] period = new int[8];

    public static void timerSet(int slot, int ms) {
        timeLeft[slot] = ms;
        period[slot] = 0;
    }

    public static void timerSetRepeat(int slot, int ms) {
        timeLeft[slot] = ms;
        period[slot] = ms;
    }

    /** Counts the slot down; true when its time has run out. A repeating slot starts again. */
    public static boolean timerHandle(int slot, int deltaMS) {
        timeLeft[slot] -= deltaMS;
        if (timeLeft[slot] > 0)
            return false;
        if (period[slot] > 0)
            timeLeft[slot] += period[slot];
        return true;
    }
}
