package com.nordanix.android.thawk11;

/** A rectangle on the screen that a tap can hit. */
public class TouchArea {

    public int x, y, width, height;

    public TouchArea(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static boolean contains(TouchArea ta, int px, int py) {
        return px >= ta.x && px < ta.x + ta.width && py >= ta.y && py < ta.y + ta.height;
    }
}
