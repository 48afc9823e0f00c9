/*
 * Holds one image field and no behaviour.
 */
package com.nordanix.android.thawk11;

/** The hint bubble shown over the game. */
public class Hint {

    public static DeviceImage bubblePointer;
}
