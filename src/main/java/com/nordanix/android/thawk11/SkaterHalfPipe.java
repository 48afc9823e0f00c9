package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

/**
 * The skater's ride on the half-pipe: the skater swings from wall to wall and flies above the
 * lip at each end of a swing. Fire while in the air is a trick that scores.
 */
public class SkaterHalfPipe {

    public static int locationSelected;
    public static int levelSelected;
    public static boolean tutorialMode, photographerMode, freerideMode, crowdTeaserMode;
    public static boolean showObjectivesHint;

    /** One swing from a wall to the other. */
    static final int SWING_MS = 1200;
    static final int TRICK_POINTS = 250;

    /** Time into the ride, in ms. */
    int time;
    int score;
    private boolean trickThisAir;

    /** -1000 at the left lip, 1000 at the right; past 800 either way the skater is in the air. */
    int position() {
        int phase = time % (2 * SWING_MS);
        int p = phase < SWING_MS ? phase : 2 * SWING_MS - phase;
        return p * 2000 / SWING_MS - 1000;
    }

    boolean inAir() {
        return Math.abs(position()) > 800;
    }

    void tick(int deltaMS, boolean fire) {
        time += deltaMS;
        if (!inAir())
            trickThisAir = false;
        else if (fire && !trickThisAir) {
            trickThisAir = true;
            score += TRICK_POINTS;
            DeviceSound.playSound(0x0a000161, false);
        }
    }

    void paint(Graphics g) {
        int w = Control.canvasWidth, h = Control.canvasHeight;
        int floor = h * 3 / 4, lip = h / 3;
        g.setColor(0x808080);
        g.fillRect(0, lip, w / 8, floor - lip);
        g.fillRect(w - w / 8, lip, w / 8, floor - lip);
        g.fillRect(0, floor, w, h / 20);
        int p = position();
        int x = Control.halfCanvasWidth + p * (w / 2 - w / 8) / 1000;
        int y = floor - (floor - lip) * p / 1000 * p / 1000 - (inAir() ? (Math.abs(p) - 800) * h / 4000 : 0);
        g.setColor(trickThisAir ? 0xffff00 : 0xff4000);
        g.fillRect(x - 6, y - 24, 12, 24);
    }
}
