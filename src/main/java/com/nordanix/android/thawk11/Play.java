package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

/**
 * The game, in the states from States.ST_BASE_PLAY up. ST_BASE_PLAY starts a new run and goes on
 * in ST_PLAY_RUN, which the pause menu's Continue resumes. A challenge lasts RUN_MS, then shows
 * its score, records it in GamePlay and ends in ST_HIGHSCORE; a free ride has no end but Quit.
 */
public class Play {

    public static final int ST_PLAY_RUN = States.ST_BASE_PLAY + 1;
    public static final String[] stateName = { "ST_BASE_PLAY", "ST_PLAY_RUN" };

    static final int RUN_MS = 30000;
    static final int RESULT_MS = 3000;
    static final int HINT_MS = 3000;

    /** Set to let the run go at the next state change (see free). */
    public static boolean freeMe;

    static SkaterHalfPipe skater;
    static int timeLeft;
    static int resultMS;
    static int hintMS;
    private static boolean objectiveMet;
    /** The depth of States' stack when the run began; the pause menu's pushes are dropped back to it. */
    private static int baseStackIndex;

    public static void newState(int s) {
        if (s == States.ST_BASE_PLAY) {
            // Restart comes through the pause menu's confirm, with the run's own states pushed.
            if (States.state == States.ST_CONFIRM)
                States.stackIndex = baseStackIndex;
            else
                baseStackIndex = States.stackIndex;
            skater = new SkaterHalfPipe();
            timeLeft = RUN_MS;
            resultMS = 0;
            hintMS = SkaterHalfPipe.tutorialMode ? HINT_MS : 0;
        } else {
            States.stackIndex = baseStackIndex;
        }
        if (SkaterHalfPipe.showObjectivesHint) {
            SkaterHalfPipe.showObjectivesHint = false;
            hintMS = HINT_MS;
        }
        ViewForm.active = false;
        Input.setCommands(8);
        Control.clearScreen = true;
    }

    public static int tick(int deltaMS) {
        if (States.state == States.ST_BASE_PLAY)
            return ST_PLAY_RUN;
        if (Input.isLatched(Input.KEY_RIGHT_SOFT) || Input.isLatched(2097152)) {
            States.pushState();
            return States.ST_PAUSE_MENU;
        }
        if (resultMS > 0) {
            resultMS -= deltaMS;
            return resultMS <= 0 || Input.isLatched(16) ? States.ST_HIGHSCORE : States.ST_UNDEF;
        }
        hintMS -= deltaMS;
        skater.tick(deltaMS, Input.isLatched(16));
        if (!SkaterHalfPipe.freerideMode) {
            timeLeft -= deltaMS;
            if (timeLeft <= 0) {
                objectiveMet = GamePlay.record(SkaterHalfPipe.locationSelected, SkaterHalfPipe.levelSelected, skater.score);
                resultMS = RESULT_MS;
                DeviceSound.playSound(0x0a000154, false);
            }
        }
        return States.ST_UNDEF;
    }

    public static void paint(Graphics g) {
        GluUI.setFullClip(g);
        GluUI.clear(g, 0x204080);
        if (skater == null)
            return;
        skater.paint(g);
        GluFont font = States.mainFont;
        font.drawString(g, GluString.substitute(ResMgr.getString(0x21ff01ef), new String[] { String.valueOf(skater.score) }), 4, 4, Graphics.TOP | Graphics.LEFT);
        if (!SkaterHalfPipe.freerideMode)
            font.drawString(g, GluString.substitute(ResMgr.getString(0x21ff0205), new String[] { String.valueOf(Math.max(0, timeLeft) / 1000) }),
                    Control.canvasWidth - 4, 4, Graphics.TOP | Graphics.RIGHT);
        String bubble = null;
        if (resultMS > 0)
            bubble = ResMgr.getString(objectiveMet ? 0x21ff0208 : 0x21ff0207);
        else if (hintMS > 0)
            bubble = GluString.substitute(ResMgr.getString(0x21ff0206),
                    new String[] { String.valueOf(GamePlay.objective(SkaterHalfPipe.locationSelected, Math.max(0, SkaterHalfPipe.levelSelected))) });
        if (bubble != null) {
            int y = Control.canvasHeight / 4;
            if (Hint.bubblePointer != null)
                Hint.bubblePointer.draw(g, Control.halfCanvasWidth - Hint.bubblePointer.getWidth() / 2, y - Hint.bubblePointer.getHeight() / 2);
            font.drawString(g, bubble, Control.halfCanvasWidth, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    /** Lets the run go. */
    public static void free() {
        freeMe = false;
        skater = null;
    }
}
