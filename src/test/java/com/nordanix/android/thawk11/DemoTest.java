package com.nordanix.android.thawk11;

import static android.view.KeyEvent.*;
import static com.nordanix.android.thawk11.Game.*;
import static com.nordanix.android.thawk11.States.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    static final int OK = KEYCODE_SOFT_LEFT, BK = KEYCODE_SOFT_RIGHT, DN = KEYCODE_DPAD_DOWN, UP = KEYCODE_DPAD_UP, FIRE = KEYCODE_DPAD_CENTER;

    static void dial(String s) {
        for (char c : s.toCharArray())
            press(c == 'x' ? KEYCODE_DEL : KEYCODE_0 + c - '0');
    }

    @Test
    public void licenceRefusedAtStart() throws Exception {
        StandInServer.start(serverPort());
        create();
        idle(1000);
        assertEquals(ST_START, state);
        assertEquals("License expired", ((GluMRC) field(MainActivity.class, "licence").get(activity)).message);
        press(KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        StandInServer.stop();
        create();
        assertEquals(ST_START, state);
        assertEquals("License server unreachable", ((GluMRC) field(MainActivity.class, "licence").get(activity)).message);
    }

    @Test
    public void licenceRules() throws Exception {
        create();
        String[] r = { "0", null };
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            r[1] = x.getRequestURI().getQuery();
            byte[] b = r[0].getBytes();
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        GluMRC m = new GluMRC("http://127.0.0.1:" + s.getAddress().getPort() + "/?", 1011, (byte) 1, "7", "128");
        GluRMS.deleteRecordStore(4);
        assertEquals(0, m.validateLicense());
        assertEquals("type=demo&uid=7&cid=1&gid=1011&ver=128", r[1]);
        GluMRC.numLaunches = 5;
        GluMRC.loadMRCHistory();
        assertEquals(1, GluMRC.numLaunches);
        r[0] = "1";
        assertEquals(1, m.validateLicense());
        assertEquals(2, GluMRC.numLaunches);
        r[0] = "3,6001";
        assertEquals(-1, m.validateLicense());
        assertTrue(GluMRC.lastMrcCheckFailed);
        r[0] = "3,6002";
        Control.namedBooleans[1] = Control.namedBooleans[2] = false;
        assertEquals(2, m.validateLicense());
        assertFalse(GluMRC.lastMrcCheckFailed);
        assertEquals("uid=7&cid=1&gid=1011&ver=128", r[1]);
        r[0] = "?";
        assertEquals(2, m.validateLicenseWithServer());
        assertTrue(r[1].endsWith("&ver=2.0"));
        s.stop(0);
        assertEquals(0, m.validateLicense());
        assertEquals(-1, m.validateLicense());
        assertEquals(2, GluMRC.numGraceLaunches);
    }

    @Test
    public void demoPlaysPerLaunchAndTimeLimit() throws Exception {
        for (int left = 3; left > 1; left--) {
            toMainMenu();
            press(FIRE, FIRE);
            assertEquals(ST_DEMO_INFO, state);
            assertEquals("Demo version\nEnjoy a taste of the full game.\n\nPlays left: " + left + "\nTime left: 300 seconds", text());
            press(OK);
            assertEquals(left - 1, GluRMS.getData(3, 1)[0]);
        }
        assertTrue(state >= ST_BASE_PLAY);
        Control.gluDemoTimeLimit = 1000;
        until(ST_DEMO_EXPIRED, 2000);
        assertEquals("Your demo time is over.\nUpgrade to keep playing!", text());
        press(BK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void demoMenuAndPlayLimit() throws Exception {
        toMainMenu();
        Object[] m = th_get_menu_state();
        assertEquals("Upgrade", ((String[]) m[3])[1]);
        assertFalse(Menu.selectable(m, 2));
        Control.gluDemoRemainingPlays = 0;
        press(FIRE, FIRE);
        assertEquals(ST_DEMO_EXPIRED, state);
        assertEquals("You have used all your demo plays.\nUpgrade to keep playing!", text());
        press(BK);
        assertEquals(ST_MAIN_MENU, state);
        ViewForm.setSelectedIndex(2);
        press(FIRE);
        assertEquals(ST_DEMO_UNAVALIABLE, state);
        assertEquals("Not in the demo\nFree rides come with the full game.", text());
        press(BK, UP, UP, FIRE, FIRE, OK);
        assertEquals(ST_DEMO_UPGRADE, state);
        press(BK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradePromptFromMenuAndQuit() throws Exception {
        toMainMenu();
        press(DN, FIRE);
        assertEquals(ST_DEMO_UPGRADE, state);
        assertEquals("Get the full game!\nAll locations, free rides and no limits.", text());
        press(BK);
        assertEquals(ST_MAIN_MENU, state);
        press(UP, UP, FIRE, DN, FIRE);
        assertEquals(ST_DEMO_UPGRADE, state);
        press(BK);
        assertTrue(activity.isFinishing());
        toMainMenu();
        press(DN, FIRE, OK, BK);
        assertEquals(ST_DESTROY, state);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void upgradeByPhone() throws Exception {
        toMainMenu();
        press(DN, FIRE, OK);
        assertArrayEquals(new String[] { "Subscribe", "Unlimited" }, (String[]) th_get_menu_state()[3]);
        press(OK);
        assertEquals(ST_PA_ENTER_PHONE, state);
        dial("555129x3");
        press(OK);
        assertEquals(ST_PA_PHONE_NUMBER_ERROR, state);
        press(BK);
        dial("4567");
        press(OK);
        assertEquals(ST_PA_UPGRADE, state);
        assertFalse(Control.gluPaUpgradeSucceed);
        assertEquals("type=mrc&gid=1011&phNo=5551234567&placeHolder=null", StandInServer.lastPurchaseQuery);
        press(BK, BK, DN, OK, OK);
        assertEquals("type=non_mrc&gid=1011&phNo=5551234567&placeHolder=null", StandInServer.lastPurchaseQuery);
        press(BK);
        StandInServer.setPaid(true);
        press(OK);
        assertTrue(Control.gluPaUpgradeSucceed);
        assertEquals("Thank you! The full game is on its way.", text());
        press(BK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wapUpgradeLeavesThroughUrl() throws Exception {
        toMainMenu();
        Control.gluWapType = "2";
        press(DN, FIRE, OK, OK);
        assertEquals(ST_DESTROY, state);
        assertEquals(Control.gluPaPurchaseURL + "type=mrc&gid=1011", Control.exitURL);
        assertTrue(activity.isFinishing());
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(Control.exitURL, i.getDataString());
    }
}
