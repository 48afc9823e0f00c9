package com.nordanix.android.thawk11;

/** The last tap on the screen, outside the soft keys. pointerLatched holds until the next tick. */
public class TouchManager {

    public static boolean pointerLatched;
    public static int pointerX;
    public static int pointerY;
}
