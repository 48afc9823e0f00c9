/*
 * Checks start-up loading, the ResMgr resource store and cache, the scalable image's per-scale
 * copies, the sound and vibration switches, and the small record-store, timer, string and sort
 * helpers. Most tests launch the app and wait for ST_CONFIRM, so that start-up loading is done.
 * resMgrReadsShippedData then drives ResMgr directly and reads its fields to check the locale, the
 * cache size and the load order.
 */
package com.nordanix.android.thawk11;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Vibrator;

import glu.me2android.GameLet;
import glu.me2android.lcdui.Graphics;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    static final int LOGO = 0x020001c7, BUBBLE = 0x0200013c, MUSIC = 0x0a0001ee;

    /**
     * Draws at the top-left of a new, fully transparent 300 by 100 bitmap. It then counts non-zero
     * pixels along row 0 and column 0 up to the first zero, so it measures only an image that is
     * opaque along those edges; the 120 by 40 logo at quantum 1000 gives { 120, 40 }.
     */
    static int[] drawn(SG_ScalableDeviceImage img, int quantum) {
        Bitmap b = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        img.drawTransform(new Graphics(new Canvas(b)), 0, 0, 0, quantum);
        int w = 0, h = 0;
        while (b.getPixel(w, 0) != 0) w++;
        while (b.getPixel(0, h) != 0) h++;
        return new int[] { w, h };
    }

    @Test
    public void bootLoadsFontsLogoAndLabelsThenAsksForSound() throws Exception {
        // Clears the logo, the soft-key labels and the bubble pointer first, so the checks after
        // the launch show they were loaded again rather than kept in the statics from earlier.
        Field logo = Game.field(States.class, "logoImage");
        logo.set(null, null);
        Input.strOkay = Input.strBack = Input.strExit = Input.strAdjust = Input.strPause = null;
        Hint.bubblePointer = null;
        Game.launch();
        Game.until(States.ST_INIT_RESOURCES, 1000);
        // At ST_INIT_RESOURCES the English locale is chosen but the labels are not loaded yet, and
        // lock_font still has mainFont's height. By ST_CONFIRM the three fonts have distinct
        // heights, with mainFont the largest.
        assertEquals("en", ResMgr.mLocaleNames[ResMgr.mLocaleIndex]);
        assertNull(Input.strOkay);
        assertEquals(States.mainFont.getHeight(), States.lock_font.getHeight());
        Game.until(States.ST_CONFIRM, 1000);
        assertEquals("OK", new String(Input.strOkay));
        for (char[] s : new char[][] { Input.strBack, Input.strExit, Input.strAdjust, Input.strPause })
            assertTrue(s.length > 0);
        assertTrue(States.mainFont.getHeight() > States.text_font.getHeight());
        assertTrue(States.text_font.getHeight() > States.lock_font.getHeight());
        assertEquals(120, ((DeviceImage) logo.get(null)).getWidth());
        assertEquals(200, Hint.bubblePointer.getWidth());
        // The first confirm asks about sound, and its yes leads to ST_ENABLE_SOUNDS_YES.
        assertEquals(States.ST_ENABLE_SOUNDS_YES, States.confirmYesState);
        assertEquals("Enable sound?", States.namedStrings[States.STRING_confirmText]);
    }

    @Test
    public void resMgrReadsShippedData() throws Exception {
        Game.launch();
        Game.until(States.ST_CONFIRM, 1000);
        // Runs init again after the launch; the low 15 bits of the first locale bundle must read
        // 1.
        ResMgr.init();
        assertEquals(1, ResMgr.mLocaleBundles[0] & 0x7fff);
        ResMgr.setLocale("en");
        assertEquals("Awards", ResMgr.getString(0x21ff0108));
        // An unknown locale falls back to index 0 and empties the cache, so the cache size drops
        // to 0.
        ResMgr.mLocaleIndex = 3;
        ResMgr.setLocale("xx");
        assertEquals(0, ResMgr.mLocaleIndex);
        assertTrue(ResMgr.mCache.isEmpty());
        assertEquals(0, ResMgr.debug_getCacheSize());
        // Ids 0 and 0x7fff have no string and give null.
        assertNull(ResMgr.getString(0));
        assertNull(ResMgr.getString(0x7fff));
        // Byte 1 of the logo data is 'P', as in a PNG signature. Caching it adds its length plus 4
        // to debug_getCacheSize.
        byte[] png = ResMgr.getResource(LOGO);
        assertEquals('P', png[1]);
        assertEquals(4 + png.length, ResMgr.debug_getCacheSize());
        assertEquals(22, ResMgr.getResource(0x20160107).length);

        int[] init = { LOGO, BUBBLE, 0x030001f0, 0x0300012d, 0x03000139 };
        // getCollection expands a collection id into its member ids, and a plain resource id into
        // itself alone.
        assertArrayEquals(init, ResMgr.getCollection(0x25160105));
        assertArrayEquals(new int[] { 0x20160100, 0x20160103, 0x20160105, 0x20160106, 0x20160107 },
                ResMgr.getCollection(0x08000016));
        assertArrayEquals(new int[] { LOGO }, ResMgr.getCollection(LOGO));
        // Loading a set of five reports progress as 5 of 5 and hands back the logo array already
        // cached, the same object rather than a copy.
        byte[][] set = ResMgr.getResourceSet(init);
        assertEquals(5, ResMgr.mProgressDone);
        assertEquals(5, ResMgr.mProgressTotal);
        assertSame(png, set[0]);
        assertEquals(5, set[4].length);

        // LOGO is passed with 0x40000000 set and must stay cached, under key 0x1c7, while BUBBLE,
        // under 0x13c, is freed.
        ResMgr.cacheFree(new int[] { LOGO | 0x40000000, BUBBLE });
        assertTrue(ResMgr.mCache.containsKey(0x1c7));
        assertFalse(ResMgr.mCache.containsKey(0x13c));
        ResMgr.cacheClear();
        int[] keys = { 0x03000139, 0x20160107, LOGO, BUBBLE };
        // Loads all four keys and reorders the array in place into the order asserted below.
        ResMgr.cacheLoadOptimal(keys);
        assertArrayEquals(new int[] { 0x03000139, BUBBLE, LOGO, 0x20160107 }, keys);
        assertEquals(4, ResMgr.mCache.size());
        // Calling cacheLoad with the same keys, now all cached, must throw a RuntimeException.
        try {
            ResMgr.cacheLoad(keys);
            fail();
        } catch (RuntimeException e) {
        }
    }

    @Test
    public void scalableImageKeepsEachQuantum() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/raw/r_1c7"));
        // Built with one extra quantum, 500, beside the 1000 that comes first in the list below.
        // Quanta act as scales in thousandths, so 500 draws the 120 by 40 logo at 60 by 20 and 250
        // at 30 by 10.
        SG_ScalableDeviceImage img = new SG_ScalableDeviceImage(new int[] { 500 });
        img.loadTransform(png, 0);
        assertArrayEquals(new int[] { 120, 40 }, drawn(img, 1000));
        assertArrayEquals(new int[] { 60, 20 }, drawn(img, 500));
        // Adding 500 again together with 250 merges without a duplicate, giving 1000, 500, 250,
        // and the existing 500 copy still draws at 60 by 20 without a reload.
        img.addScaledFactors(new int[] { 500, 250 });
        assertArrayEquals(new int[] { 1000, 500, 250 }, (int[]) Game.field(SG_ScalableDeviceImage.class, "m_quantumValues").get(img));
        assertArrayEquals(new int[] { 60, 20 }, drawn(img, 500));
        img.loadTransform(png, 0);
        assertArrayEquals(new int[] { 30, 10 }, drawn(img, 250));
        // getWidth reports the full-size width whatever quanta are loaded; after dumpTransform(0)
        // no transform counts as loaded.
        assertEquals(120, img.getWidth());
        img.dumpTransform(0);
        assertFalse(img.isTransformLoaded(0));
        assertFalse(img.isAnyTransformLoaded());
    }

    @Test
    public void soundAndVibrationFollowSettings() throws Exception {
        Game.launch();
        Game.until(States.ST_CONFIRM, 1000);
        Vibrator v = (Vibrator) Control.midlet.getSystemService(Context.VIBRATOR_SERVICE);
        // Each flag is read at every call: while it is off the call does nothing, and switching it
        // on takes effect at once.
        DeviceSound.vibrationOn = false;
        DeviceSound.vibrate(300);
        assertFalse(shadowOf(v).isVibrating());
        DeviceSound.vibrationOn = true;
        DeviceSound.vibrate(300);
        assertTrue(shadowOf(v).isVibrating());
        assertEquals(300, shadowOf(v).getMilliseconds());

        // Reads the private SoundPool by reflection and clears its record of played sounds, so
        // only this test's calls count.
        SoundPool pool = (SoundPool) Game.field(DeviceSound.class, "pool").get(null);
        shadowOf(pool).clearPlayed();
        // MUSIC's sound is looked up as the raw resource named r_1ee.
        int res = GameLet.getRawResourceId("1ee");
        DeviceSound.soundOn = false;
        DeviceSound.playSound(MUSIC, true);
        assertFalse(shadowOf(pool).wasResourcePlayed(res));
        DeviceSound.soundOn = true;
        DeviceSound.playSound(MUSIC, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(res));
    }

    @Test
    public void storesTimersStringsAndSort() throws Exception {
        Game.launch();
        assertFalse(GluRMS.hasSavedData(3));
        // Writing record 1 again replaces its bytes. Deleting the store removes record 2 as well,
        // so reading it throws IOException.
        GluRMS.putData(3, 1, new byte[] { 1, 2, 3 });
        GluRMS.putData(3, 2, new byte[] { 4 });
        GluRMS.putData(3, 1, new byte[] { 9 });
        assertArrayEquals(new byte[] { 9 }, GluRMS.getData(3, 1));
        assertTrue(GluRMS.hasSavedData(3));
        GluRMS.deleteRecordStore(3);
        assertFalse(GluRMS.hasSavedData(3));
        try {
            GluRMS.getData(3, 2);
            fail();
        } catch (IOException e) {
        }

        // With a repeat of 250, elapsed time carries over: 300 fires and leaves 200 to go, 199
        // leaves 1, and the next 1 fires.
        GluTime.timerSetRepeat(1, 250);
        assertTrue(GluTime.timerHandle(1, 300));
        assertFalse(GluTime.timerHandle(1, 199));
        assertTrue(GluTime.timerHandle(1, 1));
        // After timerSet, 99 leaves 1 and the next 1 fires. Once fired it keeps returning true, so
        // a further 50 still gives true instead of reloading 250.
        GluTime.timerSet(1, 100);
        assertFalse(GluTime.timerHandle(1, 99));
        assertTrue(GluTime.timerHandle(1, 1));
        assertTrue(GluTime.timerHandle(1, 50));

        // %0s and %1s are replaced, repeats included; %2s lies beyond the two given strings and
        // stays as it is.
        assertEquals("a-b-a%2s", GluString.substitute("%0s-%1s-%0s%2s", new String[] { "a", "b" }));
        int[] k = { 7, 0x300, 0x105, 0x7001, 0x202 };
        // Sorts indices 1 to 4 inclusive, ascending by value & 0xff (0x00, 0x01, 0x02, 0x05), and
        // leaves index 0 alone.
        GluMisc.quickSort(k, 1, 4, 0xff);
        assertArrayEquals(new int[] { 7, 0x300, 0x7001, 0x202, 0x105 }, k);
    }
}
