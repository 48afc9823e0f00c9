/*
 * Text helpers; substitute replaces placeholders in index order, so a value that itself contains
 * %1s is replaced again at a later index.
 */
package com.nordanix.android.thawk11;

public class GluString {

    /** Every occurrence of from replaced by to. */
    public static String replace(String str, String from, String to) {
        return str.replace(from, to);
    }

    /** %0s, %1s, ... replaced by the items of values. */
    public static String substitute(String str, String[] values) {
        for (int i = 0; i < values.length; i++)
            str = replace(str, "%" + i + "s", values[i]);
        return str;
    }
}
