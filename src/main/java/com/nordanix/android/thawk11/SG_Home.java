package com.nordanix.android.thawk11;

/** The scalable-graphics set-up run at start; this build scales no images at start. */
public class SG_Home {

    public static void init() {
    }
}
