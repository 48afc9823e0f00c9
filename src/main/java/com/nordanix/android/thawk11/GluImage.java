/*
 * Image bytes come straight from ResMgr under the same id.
 */
package com.nordanix.android.thawk11;

public class GluImage {

    /** The PNG bytes of an image resource. */
    public static byte[] getImageData(int id) {
        return ResMgr.getResource(id);
    }
}
