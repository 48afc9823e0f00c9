package com.nordanix.android.thawk11;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Properties;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Drives the app as a player would: launches it, presses keys and lets the loop run. */
class Game {

    static MainActivity activity;
    static ActivityController<MainActivity> controller;

    /** A private field of the app, made readable. */
    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The text that the view shows. */
    static String text() throws Exception {
        return (String) field(ViewForm.class, "text").get(null);
    }

    /** Port of the servers that the app properties name. */
    static int serverPort() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream("src/main/assets/app.properties")) {
            p.load(in);
        }
        return new URL(p.getProperty("licenceURL")).getPort();
    }

    /**
     * A new launch of the app; the licence check runs. Each launch after the game's end gets a new
     * process (Control ends it), so the statics are set here as a new process has them.
     */
    static MainActivity create() throws Exception {
        States.state = States.ST_START;
        States.stackIndex = 0;
        States.demoInfoScreenShown = States.playLimitReducedDuringLaunch = false;
        Control.gluDemoPlayTime = 0;
        Control.exitURL = null;
        java.util.Arrays.fill(Control.gluPaPhoneNumber, ' ');
        States.currentPhoneIndex = 0;
        Input.numberKeyInputOnly = false;
        field(States.class, "isPAUpgradeScreen").set(null, false);
        StandInServer.setPaid(false);
        activity = (controller = Robolectric.buildActivity(MainActivity.class)).setup().get();
        activity.licenceThread.join();
        idle(50);
        return activity;
    }

    /** A launch that goes on behind the licence check, as the activity does on a valid licence. */
    static MainActivity launch() throws Exception {
        StandInServer.start(serverPort());
        create();
        activity.licenceChecked(GluMRC.MRC_LICENSE_VALID);
        return activity;
    }

    /** Boots to the main menu, answering the sound prompt with Yes. */
    static void toMainMenu() throws Exception {
        launch();
        until(States.ST_CONFIRM, 1000);
        press(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        until(States.ST_MAIN_MENU, 20000);
    }

    static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Each key down and up, then one tick. */
    static void press(int... keyCodes) {
        for (int code : keyCodes) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            idle(50);
        }
    }

    /** Runs the loop until States is in state s; fails after ms of game time. */
    static void until(int s, int ms) throws Exception {
        for (int t = 0; States.state != s; t += 50) {
            if (t > ms)
                throw new AssertionError("still in " + States.getStateName(States.state) + ", not " + States.getStateName(s));
            if (Control.threads[0] != null)
                Thread.sleep(5);
            idle(50);
        }
    }
}
