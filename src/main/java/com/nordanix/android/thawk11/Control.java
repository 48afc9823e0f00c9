/*
 * Drives the game from the main looper: a 50 ms runnable ticks States with the real elapsed time,
 * clears the per-tick key and touch latches, and paints into an off-screen bitmap that onDraw
 * copies to the view. Until startGame sets running, only the licence object paints, and key and
 * touch events are passed on or ignored. onSizeChanged makes the bitmap and Graphics, and render
 * does nothing before that. The static fields hold the app properties and demo settings read by
 * readAppProperties and getDemoStrings, while saveSettings and loadSettings keep sound, vibration
 * and progress in record store 0.
 */
package com.nordanix.android.thawk11;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import glu.me2android.GameLet;
import glu.me2android.lcdui.Graphics;

/**
 * The game's canvas. It keeps a screen bitmap that persists between frames, ticks States every
 * 50 ms, paints States and the soft keys into the bitmap and shows it. Until the licence is
 * checked it shows GluMRC's message instead. It also holds the build's settings, read from the
 * app properties.
 */
public class Control extends View {

    /**
     * Set by MainActivity before readAppProperties; property lookups, record stores, sounds and
     * the exit path all go through it.
     */
    public static GameLet midlet;

    /**
     * Written in onSizeChanged; the halves use integer division, so a 481-pixel width gives 240.
     */
    public static int canvasWidth, canvasHeight, halfCanvasWidth, halfCanvasHeight;
    /** Clears the screen bitmap to black once, before the next paint. */
    public static boolean clearScreen = true;
    /**
     * One slot only, so startUtilityThread works with slot 0.
     */
    public static Thread[] threads = new Thread[1];
    /**
     * Raised before a utility thread starts and lowered in its finally block, so it stays right
     * even when preloading throws.
     */
    public static int activeUtilThreadCount;
    /** Opened when the game ends. */
    public static String exitURL;

    /** 0: upsell menu item shown; 1: direct phone-number upgrade; 2: demo build. */
    public static boolean[] namedBooleans = new boolean[3];
    public static String version;
    public static int gameID;
    public static boolean disableSoundInGame;
    public static boolean noVibration;
    public static String strPlayer;

    public static int gluDemoPlayLimit, gluDemoRemainingPlays, gluDemoTimeLimit, gluDemoPlayTime, gluDemoGameLimit;
    public static String gluWapType, gluDemoURL, gluUpsellURL, gluPaPurchaseURL;
    public static String gluDemoInfoText, gluDemoPlayExpiredText, gluDemoTimeExpiredText, gluDemoUpgradePromptText;
    public static String gluPaSubscribeText, gluPaUnlimitedText, gluPaPhoneNumberText;
    public static String gluPaPhoneNumberError, gluPaPhoneNumberFail, gluPaPhoneNumberSucceed;
    /**
     * Ten characters, all spaces at the start.
     */
    public static char[] gluPaPhoneNumber = "          ".toCharArray();
    public static boolean gluPaUpgradeMRC, gluPaUpgradeSucceed;

    /**
     * Posts to the main looper, so the loop runs on the UI thread alongside the key, touch and
     * draw callbacks, and they share the static state without locking.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Bitmap screen;
    private Graphics graphics;
    private GluMRC licence;
    private boolean running;
    private long lastTick;

    public Control(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The loop starts at construction and renders during the licence check; it ticks only once
        // running is set.
        handler.post(loop);
    }

    private final Runnable loop = new Runnable() {
        public void run() {
            if (running) {
                long now = SystemClock.uptimeMillis();
                // The delta is the real time since the last tick, not a fixed 50 ms, so a slow
                // frame gives a larger step.
                States.tick((int) (now - lastTick));
                lastTick = now;
                // Latches are cleared after the tick, so a press that arrived between two runs is
                // seen by exactly one tick.
                Input.keyLatch = 0;
                TouchManager.pointerLatched = false;
                // On the destroy state the exit URL is opened, the activity finished and the
                // process killed; the return skips render and the re-post, which ends the loop.
                if (States.state == States.ST_DESTROY) {
                    if (exitURL != null)
                        midlet.platformRequest(exitURL, true);
                    midlet.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
            render();
            // Re-posted 50 ms after this run ends, so the real period is 50 ms plus the tick and
            // render time.
            handler.postDelayed(this, 50);
        }
    };

    /** Shows the licence check's message until startGame. */
    void showLicence(GluMRC mrc) {
        licence = mrc;
        // If the view has not been laid out yet these sizes are 0; onSizeChanged sends the real
        // size later.
        licence.sizeChanged(canvasWidth, canvasHeight);
    }

    void startGame() {
        running = true;
        // Reset here so the first tick's delta does not include the time spent on the licence
        // check.
        lastTick = SystemClock.uptimeMillis();
        // The view needs focus for onKeyDown and onKeyUp to get keys.
        requestFocus();
    }

    private void render() {
        // There is no bitmap before the first layout, so nothing is painted.
        if (screen == null)
            return;
        if (!running)
            licence.paint(graphics);
        else {
            // The bitmap is not cleared each frame: States paint over the last frame, and only a
            // resize or a set clearScreen blanks it.
            if (clearScreen) {
                screen.eraseColor(Color.BLACK);
                clearScreen = false;
            }
            States.paint(graphics);
            // States may leave a narrower clip, and the soft keys need the whole screen.
            GluUI.setFullClip(graphics);
            Input.paintSoftKeys(graphics);
        }
        // invalidate schedules onDraw, which copies the bitmap to the view.
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        canvasWidth = w;
        canvasHeight = h;
        halfCanvasWidth = w / 2;
        halfCanvasHeight = h / 2;
        States.canvasSizeChanged = true;
        // A new bitmap on every resize drops the old contents; canvasSizeChanged and clearScreen
        // let the rest redraw from scratch.
        screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        graphics = new Graphics(new Canvas(screen));
        clearScreen = true;
        if (licence != null)
            licence.sizeChanged(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (screen != null)
            canvas.drawBitmap(screen, 0, 0, null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int bit = Input.keyBit(keyCode);
        // Keys with no bit, and any key before startGame, go to View so its default handling still
        // applies.
        if (!running || bit == 0)
            return super.onKeyDown(keyCode, event);
        Input.keyPressed(bit);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        int bit = Input.keyBit(keyCode);
        if (!running || bit == 0)
            return super.onKeyUp(keyCode, event);
        Input.keyReleased(bit);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the press is used; moves and lifts are still consumed by returning true, so the
        // gesture keeps coming to this view.
        if (running && event.getAction() == MotionEvent.ACTION_DOWN)
            Input.touched((int) event.getX(), (int) event.getY());
        return true;
    }

    /** Runs States.preloadResources on a thread of its own in slot 0. */
    public static void startUtilityThread(final int slot, Object arg) {
        // The count rises before the thread starts, so a caller checking it right after this call
        // sees the thread as active.
        activeUtilThreadCount++;
        threads[slot] = new Thread() {
            public void run() {
                try {
                    States.preloadResources();
                } finally {
                    // The slot is emptied and the count lowered in finally, so both happen even
                    // when preloading throws.
                    threads[slot] = null;
                    activeUtilThreadCount--;
                }
            }
        };
        threads[slot].start();
    }

    private static String property(String key) {
        return midlet.getAppProperty(key);
    }

    /** The version, game id, switches, demo limits and URLs; the demo plays left from store 3. */
    public static void readAppProperties(boolean log) {
        version = property("version");
        // Integer.parseInt throws on a missing or non-numeric value, so each int property must be
        // present.
        gameID = Integer.parseInt(property("gameID"));
        // Comparing with "true" makes a missing property false.
        namedBooleans[0] = "true".equals(property("upsellMenu"));
        namedBooleans[1] = "true".equals(property("paUpgrade"));
        namedBooleans[2] = "true".equals(property("demo"));
        gluDemoPlayLimit = Integer.parseInt(property("gluDemoPlayLimit"));
        gluDemoTimeLimit = Integer.parseInt(property("gluDemoTimeLimit"));
        gluDemoGameLimit = Integer.parseInt(property("gluDemoGameLimit"));
        gluWapType = property("gluWapType");
        gluDemoURL = property("gluDemoURL");
        gluUpsellURL = property("gluUpsellURL");
        gluPaPurchaseURL = property("gluPaPurchaseURL");
        // Plays left start at the limit; the first byte of record 1 in store 3 replaces it when
        // that store exists, and a read error keeps the limit.
        gluDemoRemainingPlays = gluDemoPlayLimit;
        try {
            if (GluRMS.hasSavedData(3))
                gluDemoRemainingPlays = GluRMS.getData(3, 1)[0];
        } catch (Exception e) {
        }
        if (log)
            System.out.println("version " + version + ", game " + gameID + ", demo " + namedBooleans[2] + ", plays left " + gluDemoRemainingPlays);
    }

    /** The demo and upgrade texts, and the demo and upsell menu items. */
    public static void getDemoStrings() {
        gluDemoInfoText = property("gluDemoInfoText");
        gluDemoPlayExpiredText = property("gluDemoPlayExpiredText");
        gluDemoTimeExpiredText = property("gluDemoTimeExpiredText");
        gluDemoUpgradePromptText = property("gluDemoUpgradePromptText");
        gluPaSubscribeText = property("gluPaSubscribeText");
        gluPaUnlimitedText = property("gluPaUnlimitedText");
        gluPaPhoneNumberText = property("gluPaPhoneNumberText");
        gluPaPhoneNumberError = property("gluPaPhoneNumberError");
        gluPaPhoneNumberFail = property("gluPaPhoneNumberFail");
        gluPaPhoneNumberSucceed = property("gluPaPhoneNumberSucceed");
        // The two menu texts go straight into States.namedStrings at their indexes.
        States.namedStrings[States.STRING_gluDemoMenu] = property("gluDemoMenu");
        States.namedStrings[States.STRING_gluUpsellMenu] = property("gluUpsellMenu");
    }

    /** Store 0: sound, vibration, then the game's progress. */
    public static void saveSettings() {
        // Layout is [0] sound, [1] vibration, then GamePlay.progress from byte 2;
        // GamePlay.load_store_game reads from that same offset, so the two must change together.
        byte[] progress = GamePlay.progress();
        byte[] data = new byte[2 + progress.length];
        data[0] = (byte) (DeviceSound.soundOn ? 1 : 0);
        data[1] = (byte) (DeviceSound.vibrationOn ? 1 : 0);
        System.arraycopy(progress, 0, data, 2, progress.length);
        // Always record 1 of store 0, overwritten whole.
        GluRMS.putData(0, 1, data);
    }

    public static void loadSettings() {
        try {
            // Only the first two bytes are read here, and progress is left to
            // GamePlay.load_store_game; any read error is swallowed, keeping the values not yet
            // read.
            if (GluRMS.hasSavedData(0)) {
                byte[] data = GluRMS.getData(0, 1);
                DeviceSound.soundOn = data[0] != 0;
                DeviceSound.vibrationOn = data[1] != 0;
            }
        } catch (Exception e) {
        }
    }
}
