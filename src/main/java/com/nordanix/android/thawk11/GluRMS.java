/*
 * Keeps records as files: store n is the folder rms<n> under the app's files folder, and record r
 * is the file named r inside it. Writes create the folder and overwrite the file whole; read
 * errors go to the caller, write errors are dropped.
 */
package com.nordanix.android.thawk11;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

/** Record stores, one folder a store and one file a record, in the app's files. */
public class GluRMS {

    private static File store(int store) {
        return new File(Control.midlet.getFilesDir(), "rms" + store);
    }

    public static boolean hasSavedData(int store) {
        String[] records = store(store).list();
        // A store counts as saved when its folder holds any file; list gives null for a missing
        // folder.
        return records != null && records.length > 0;
    }

    public static byte[] getData(int store, int record) throws IOException {
        return Files.readAllBytes(new File(store(store), String.valueOf(record)).toPath());
    }

    public static void putData(int store, int record, byte[] data) {
        File dir = store(store);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(record)))) {
            out.write(data);
        } catch (IOException e) {
        }
    }

    public static void deleteRecordStore(int store) {
        File dir = store(store);
        String[] records = dir.list();
        if (records != null)
            for (String r : records)
                new File(dir, r).delete();
        // Files go first because File.delete removes only an empty folder.
        dir.delete();
    }
}
