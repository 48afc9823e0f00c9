/*
 * Keeps three locations of four levels each in two static grids, updated by record when a run
 * ends. progress writes them after the two settings bytes of Control.saveSettings, and
 * load_store_game reads them back from the same record and offset. test_unlock_level chains the
 * levels so each opens after the one before.
 */
package com.nordanix.android.thawk11;

/** The player's progress: the best score of each level of each location, and which are completed. */
public class GamePlay {

    public static final int LOCATIONS = 3;
    public static final int LEVELS = 4;

    /** Set when a run starts from the challenges menu. */
    public static boolean return_to_challenges;
    public static int[][] bestScore = new int[LOCATIONS][LEVELS];
    public static boolean[][] completed = new boolean[LOCATIONS][LEVELS];
    public static int lastScore;

    /** The score that completes a level. */
    public static int objective(int location, int level) {
        // Grows 500 per level across locations: location 0 level 0 needs 1000, location 1 level 2
        // needs 1000 + 500*6 = 4000, and the last level needs 6500.
        return 1000 + 500 * (location * LEVELS + level);
    }

    /** Non-zero when the level is open: the first always, any other once the one before is completed. */
    public static int test_unlock_level(int location, int level) {
        if (level < 0)
            return 0;
        if (level > 0)
            return completed[location][level - 1] ? 1 : 0;
        if (location == 0)
            return 1;
        // Level 0 of location 1, for example, opens once level 3 of location 0 is completed.
        return completed[location - 1][LEVELS - 1] ? 1 : 0;
    }

    /** Keeps the score of a finished run; true when it completes the level. */
    public static boolean record(int location, int level, int score) {
        lastScore = score;
        bestScore[location][level] = Math.max(bestScore[location][level], score);
        if (score >= objective(location, level))
            completed[location][level] = true;
        return completed[location][level];
    }

    /** The progress as stored after the settings in store 0: per level, completed and best score. */
    static byte[] progress() {
        // Five bytes per level in row order (index location*4+level): a completed flag, then the
        // best score big-endian; 12 levels make 60 bytes.
        byte[] data = new byte[LOCATIONS * LEVELS * 5];
        for (int i = 0; i < LOCATIONS * LEVELS; i++) {
            int score = bestScore[i / LEVELS][i % LEVELS];
            data[i * 5] = (byte) (completed[i / LEVELS][i % LEVELS] ? 1 : 0);
            for (int b = 0; b < 4; b++)
                data[i * 5 + 1 + b] = (byte) (score >>> (24 - 8 * b));
        }
        return data;
    }

    public static void load_store_game() {
        // Reset first, so a missing store, short record or read error leaves zeros for whatever
        // was not read.
        reset_store_game();
        try {
            if (!GluRMS.hasSavedData(0))
                return;
            byte[] data = GluRMS.getData(0, 1);
            // Stops at the first level whose five bytes do not all fit, so a shorter record loads
            // the levels it has.
            for (int i = 0; i < LOCATIONS * LEVELS && 2 + i * 5 + 4 < data.length; i++) {
                completed[i / LEVELS][i % LEVELS] = data[2 + i * 5] != 0;
                int score = 0;
                for (int b = 0; b < 4; b++)
                    score = (score << 8) | (data[2 + i * 5 + 1 + b] & 0xff);
                bestScore[i / LEVELS][i % LEVELS] = score;
            }
        } catch (Exception e) {
        }
    }

    public static void reset_store_game() {
        // New arrays rather than cleared ones, so references taken earlier still see the old
        // values.
        bestScore = new int[LOCATIONS][LEVELS];
        completed = new boolean[LOCATIONS][LEVELS];
    }
}
