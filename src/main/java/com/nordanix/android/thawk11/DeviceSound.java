/*
 * Plays one sound at a time through a lazily made SoundPool of four streams, keyed by the id with
 * bit 15 and above masked off. prefetch loads the raw resource named by that value in hex,
 * playSound stops the current sound before starting a new one, and soundOn and vibrationOn gate
 * playing and vibration.
 */
package com.nordanix.android.thawk11;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import glu.me2android.GameLet;

import java.util.Hashtable;

/** Sounds (the raw resource named by the low 15 bits of their id) and the vibrator. */
public class DeviceSound {

    public static boolean soundOn = true;
    public static boolean vibrationOn = true;

    private static SoundPool pool;
    private static final Hashtable<Integer, Integer> loaded = new Hashtable<Integer, Integer>();
    private static int playing;

    public static void prefetch(int id) {
        if (pool == null)
            pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
        // Ids that differ only above bit 14 share one pool entry.
        if (!loaded.containsKey(id & 0x7fff))
            loaded.put(id & 0x7fff, pool.load(Control.midlet, GameLet.getRawResourceId(Integer.toHexString(id & 0x7fff)), 1));
    }

    public static void playSound(int id, boolean loop) {
        if (!soundOn)
            return;
        prefetch(id);
        stopSound();
        // A loop count of -1 repeats until stopSound, and 0 plays once; the stream id is kept so
        // the next play or stopSound can stop it.
        playing = pool.play(loaded.get(id & 0x7fff), 1f, 1f, 1, loop ? -1 : 0, 1f);
    }

    public static void stopSound() {
        if (playing != 0)
            pool.stop(playing);
        playing = 0;
    }

    public static void freeSound(int id) {
        Integer sound = loaded.remove(id & 0x7fff);
        if (sound != null)
            pool.unload(sound);
    }

    public static void vibrate(int ms) {
        if (vibrationOn)
            ((Vibrator) Control.midlet.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }
}
