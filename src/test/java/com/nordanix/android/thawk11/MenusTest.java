package com.nordanix.android.thawk11;

import static android.view.KeyEvent.*;
import static com.nordanix.android.thawk11.Game.text;
import static com.nordanix.android.thawk11.States.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenusTest {

    static final int U = KEYCODE_DPAD_UP, D = KEYCODE_DPAD_DOWN, OK = KEYCODE_DPAD_CENTER, BK = KEYCODE_BACK, SR = KEYCODE_SOFT_RIGHT;

    static Object[] m() {
        return th_get_menu_state();
    }

    static int sel() {
        return ((int[]) m()[1])[3];
    }

    static Object f(Class<?> c, String n) throws Exception {
        return Game.field(c, n).get(null);
    }

    static void labels(char[] l, char[] r) throws Exception {
        assertSame(l, f(Input.class, "leftLabel"));
        assertSame(r, f(Input.class, "rightLabel"));
    }

    static void k(int... c) {
        Game.press(c);
    }

    static void tap(int x, int y) {
        Game.activity.findViewById(R.id.gameview).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        Game.idle(50);
    }

    static void tapItem(int i) {
        TouchArea a = (TouchArea) ViewForm.menuItemsTouchRects.get(i);
        tap(a.x + a.width / 2, a.y + a.height / 2);
    }

    @Test
    public void bootNoAndQuit() throws Exception {
        Game.launch();
        Game.until(ST_CONFIRM, 1000);
        k(OK);
        Game.until(ST_LOGO_BOUNCE, 500);
        assertFalse(DeviceSound.soundOn);
        Game.until(ST_MAIN_MENU, 20000);
        k(D, D, BK);
        assertEquals(ST_CONFIRM, state);
        k(OK);
        assertEquals(ST_MAIN_MENU, state);
        assertEquals(3, sel());
        k(BK, D, OK);
        assertEquals(ST_DESTROY, state);
        assertTrue(Game.activity.isFinishing());
    }

    @Test
    public void mainMenuDemoAndSettings() throws Exception {
        DeviceSound.soundOn = false;
        Game.toMainMenu();
        assertTrue(DeviceSound.soundOn);
        assertEquals(570360160, ((int[]) m()[0])[0]);
        k(D, D);
        assertEquals(3, sel());
        k(D, D, OK);
        assertEquals(ST_SETTINGS, state);
        labels(Input.strAdjust, Input.strBack);
        String[] t = (String[]) m()[3];
        boolean v = DeviceSound.vibrationOn;
        k(OK);
        assertFalse(DeviceSound.soundOn);
        assertNotEquals(t[0], ((String[]) m()[3])[0]);
        k(D, OK);
        assertEquals(!v, DeviceSound.vibrationOn);
        assertNotEquals(t[1], ((String[]) m()[3])[1]);
        k(D);
        assertEquals(0, sel());
        assertFalse(GluRMS.hasSavedData(0));
        k(BK);
        assertEquals(ST_MAIN_MENU, state);
        assertEquals(5, sel());
        byte[] s = GluRMS.getData(0, 1);
        assertEquals(0, s[0]);
        assertEquals(v ? 0 : 1, s[1]);
    }

    @Test
    public void fullBuildFreeRide() throws Exception {
        Game.launch();
        Game.until(ST_CONFIRM, 1000);
        Control.namedBooleans[2] = false;
        k(D, OK);
        Game.until(ST_MAIN_MENU, 20000);
        assertEquals(570360112, ((int[]) m()[0])[0]);
        k(D);
        assertEquals(2, sel());
        k(U, U);
        assertEquals(8, sel());
        k(D, D, OK);
        assertEquals(ST_RIDES_MENU, state);
        k(D, OK);
        assertEquals(ST_RIDES_MENU, state);
        k(U, OK);
        Game.until(Play.ST_PLAY_RUN, 500);
        assertTrue(SkaterHalfPipe.freerideMode);
        assertEquals(0, SkaterHalfPipe.locationSelected);
    }

    @Test
    public void challengesLocations() throws Exception {
        Game.toMainMenu();
        k(OK);
        assertEquals(ST_CHALLENGES_MENU, state);
        int[] a = ViewForm.th_get_challenge_lines();
        k(KEYCODE_DPAD_RIGHT);
        int[] b = ViewForm.th_get_challenge_lines();
        assertNotSame(a, b);
        assertSame(b, m()[0]);
        k(KEYCODE_DPAD_RIGHT, KEYCODE_DPAD_RIGHT);
        assertSame(a, ViewForm.th_get_challenge_lines());
        k(KEYCODE_DPAD_LEFT);
        assertSame(ViewForm.CHALLENGES[2], ViewForm.th_get_challenge_lines());
        k(BK);
        assertEquals(ST_MAIN_MENU, state);
    }

    @Test
    public void awardsHelpAboutUpgradeUpsell() throws Exception {
        Game.toMainMenu();
        k(D, OK);
        assertEquals(ST_DEMO_UPGRADE, state);
        assertEquals(Control.gluDemoUpgradePromptText.replace('|', '\n'), text());
        k(BK, D, OK);
        assertEquals(ST_UPSELL_TEXT, state);
        assertTrue(text().contains(Control.gluUpsellURL) && !text().contains("null"));
        int[][] go = { { ST_AWARDS, 4 }, { ST_HELP, 6 }, { ST_ABOUT, 7 } };
        for (int[] g : go) {
            k(BK);
            assertEquals(ST_MAIN_MENU, state);
            while (sel() != g[1])
                k(D);
            k(OK);
            assertEquals(g[0], state);
        }
        assertTrue(text().contains(Control.version));
        k(BK);
        assertEquals(7, sel());
    }

    @Test
    public void pauseMenu() throws Exception {
        Game.toMainMenu();
        k(OK, OK);
        assertEquals(ST_DEMO_INFO, state);
        k(OK);
        Game.until(Play.ST_PLAY_RUN, 500);
        labels(null, Input.strPause);
        k(SR);
        assertEquals(ST_PAUSE_MENU, state);
        k(OK);
        assertEquals(Play.ST_PLAY_RUN, state);
        k(SR, D, OK, OK);
        assertEquals(ST_PAUSE_MENU, state);
        assertEquals(1, sel());
        k(OK);
        assertEquals(ST_CONFIRM, state);
        k(D, OK);
        Game.until(Play.ST_PLAY_RUN, 500);
        Game.idle(3100);
        k(SR, D, D, OK);
        assertEquals(ST_SETTINGS, state);
        k(BK, D, OK);
        assertEquals(ST_HELP, state);
        k(BK, D, OK);
        assertEquals(Play.ST_PLAY_RUN, state);
        assertTrue(Play.hintMS > 0);
        k(SR, U, OK, D, OK);
        assertEquals(ST_MAIN_MENU, state);
        assertEquals(0, stackIndex);
    }

    @Test
    public void touchAndSoftKeys() throws Exception {
        Game.toMainMenu();
        Game.idle(100);
        labels(Input.strOkay, Input.strExit);
        tapItem(4);
        assertEquals(ST_MAIN_MENU, state);
        assertEquals(4, sel());
        tapItem(4);
        assertEquals(ST_AWARDS, state);
        labels(null, Input.strBack);
        tap(Control.canvasWidth - 1, Control.canvasHeight - 1);
        assertEquals(ST_MAIN_MENU, state);
        k(D);
        tap(1, Control.canvasHeight - 1);
        assertEquals(ST_SETTINGS, state);
    }
}
