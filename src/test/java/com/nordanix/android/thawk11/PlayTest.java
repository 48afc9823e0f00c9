/*
 * Drives the game under Robolectric with key presses to check challenge play, free ride, the pause
 * menu, saved progress and the unlock rules. Every test but the last starts with boot, which
 * launches the app, answers the start-up confirm and sets Control.namedBooleans[2] to choose the
 * demo or full build. pick then steers the menus by reading the selected index out of
 * th_get_menu_state(). After each press the tests read the game's static fields directly: state,
 * stackIndex, Play.skater and the GamePlay tables.
 */
package com.nordanix.android.thawk11;

import static android.view.KeyEvent.*;
import static com.nordanix.android.thawk11.States.*;
import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    // Moves the selection down to item i, then OK.
    static void pick(int i) {
        // Presses DOWN until element 3 of the int array at index 1 of th_get_menu_state() equals
        // i, then OK. It never moves up, so the target must lie below the selection or be reached
        // by wrapping. After 9 tries it presses OK on whatever is selected. For example, from item
        // 2, pick(4) presses DOWN twice.
        for (int k = 0; k < 9 && ((int[]) th_get_menu_state()[1])[3] != i; k++)
            Game.press(KEYCODE_DPAD_DOWN);
        Game.press(KEYCODE_DPAD_CENTER);
    }

    // Boots to the main menu as the demo build or the full one.
    static void boot(boolean demo) throws Exception {
        Game.launch();
        Game.until(ST_CONFIRM, 1000);
        // The build flag is set only once the game stands at the confirm, ahead of the keys that
        // lead on to the main menu.
        Control.namedBooleans[2] = demo;
        Game.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        Game.until(ST_MAIN_MENU, 20000);
    }

    @Test
    public void challengePlayedToItsEnd() throws Exception {
        boot(true);
        Game.press(KEYCODE_DPAD_CENTER);
        assertEquals(ST_CHALLENGES_MENU, state);
        int depth = stackIndex;
        // In the demo the second challenge entry must do nothing: neither the state nor the stack
        // depth changes.
        Game.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(ST_CHALLENGES_MENU, state);
        assertEquals(depth, stackIndex);
        Game.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertEquals(ST_DEMO_INFO, state);
        Game.press(KEYCODE_DPAD_CENTER);
        Game.until(Play.ST_PLAY_RUN, 100);
        assertTrue(SkaterHalfPipe.tutorialMode);
        Game.idle(300);
        Game.press(KEYCODE_DPAD_CENTER);
        assertEquals(0, Play.skater.score);
        // Jumps whenever the skater is airborne and otherwise lets 50 ms pass, until the run
        // leaves ST_PLAY_RUN by itself.
        while (state == Play.ST_PLAY_RUN) {
            if (Play.skater.inAir())
                Game.press(KEYCODE_DPAD_CENTER);
            else
                Game.idle(50);
        }
        Game.until(ST_AWARDS, 4000);
        int score = Play.skater.score;
        // A finished challenge must reach the objective of level 0 of group 0. Its score is kept
        // as last score, as best score and as saved data in slot 0.
        assertTrue(score >= GamePlay.objective(0, 0));
        assertEquals(score, GamePlay.lastScore);
        assertEquals(score, GamePlay.bestScore[0][0]);
        assertTrue(GamePlay.completed[0][0]);
        assertTrue(GluRMS.hasSavedData(0));
        Game.press(KEYCODE_SOFT_RIGHT);
        assertEquals(ST_CHALLENGES_MENU, state);
        // With level 0 completed, the second entry, refused above, now opens base play with level
        // 1 selected.
        Game.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(ST_BASE_PLAY, state);
        assertEquals(1, SkaterHalfPipe.levelSelected);
    }

    @Test
    public void freeRideHasNoEndButQuit() throws Exception {
        boot(false);
        pick(2);
        Game.press(KEYCODE_DPAD_CENTER);
        Game.until(Play.ST_PLAY_RUN, 100);
        assertTrue(SkaterHalfPipe.freerideMode);
        // Waits past the sum of Play.RUN_MS and Play.RESULT_MS plus a second; free ride must still
        // be running.
        Game.idle(Play.RUN_MS + Play.RESULT_MS + 1000);
        assertEquals(Play.ST_PLAY_RUN, state);
        Game.press(KEYCODE_SOFT_RIGHT);
        assertEquals(ST_PAUSE_MENU, state);
        // Quitting is item 5 of the pause menu, then item 1 of its confirm; afterwards the skater
        // is released and freeMe is cleared.
        pick(5);
        assertEquals(ST_CONFIRM, state);
        pick(1);
        assertEquals(ST_MAIN_MENU, state);
        assertNull(Play.skater);
        assertFalse(Play.freeMe);
    }

    @Test
    public void pauseMenu() throws Exception {
        boot(true);
        // The main menu, the challenges menu and demo info are each passed with OK on their first
        // entry.
        Game.press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        Game.until(Play.ST_PLAY_RUN, 100);
        int depth = stackIndex;
        SkaterHalfPipe s = Play.skater;
        // Opens the pause menu twelve times, with SOFT_RIGHT and BACK in turn, and resumes with
        // item 0 each time. This must leave both the stack depth and the skater object unchanged.
        for (int i = 0; i < 12; i++) {
            Game.press(i % 2 == 0 ? KEYCODE_SOFT_RIGHT : KEYCODE_BACK);
            assertEquals(ST_PAUSE_MENU, state);
            pick(0);
            assertEquals(Play.ST_PLAY_RUN, state);
        }
        assertEquals(depth, stackIndex);
        assertSame(s, Play.skater);
        int t = s.time;
        // After resuming, the run's clock must advance and no hint may be showing.
        Game.idle(Play.HINT_MS + 100);
        assertTrue(s.time > t);
        assertFalse(Play.hintMS > 0);
        Game.press(KEYCODE_BACK);
        pick(3);
        assertEquals(ST_HELP, state);
        Game.press(KEYCODE_BACK);
        assertEquals(ST_PAUSE_MENU, state);
        // The selection is still on help, item 3, so UP then OK opens item 2, settings.
        Game.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER);
        assertEquals(ST_SETTINGS, state);
        Game.press(KEYCODE_SOFT_RIGHT);
        assertEquals(ST_PAUSE_MENU, state);
        // Item 4 resumes the run with a hint timer started.
        pick(4);
        assertEquals(Play.ST_PLAY_RUN, state);
        assertTrue(Play.hintMS > 0);
        Game.press(KEYCODE_BACK);
        // Item 1 and its confirm restart the run: a new skater object at the same stack depth.
        pick(1);
        assertEquals(ST_CONFIRM, state);
        pick(1);
        Game.until(Play.ST_PLAY_RUN, 100);
        assertNotSame(s, Play.skater);
        assertEquals(depth, stackIndex);
    }

    @Test
    public void progressSurvivesRelaunchUntilReset() throws Exception {
        boot(true);
        // Writes a completed level directly and saves it, then relaunches to check that it is read
        // back.
        GamePlay.record(0, 3, 9000);
        Control.saveSettings();
        boot(true);
        assertTrue(GamePlay.completed[0][3]);
        assertEquals(9000, GamePlay.bestScore[0][3]);
        pick(5);
        assertEquals(ST_SETTINGS, state);
        // Entering ST_RESET_DATA returns straight to the main menu with progress cleared, and the
        // relaunch after it shows the clearing was saved too.
        newState(ST_RESET_DATA);
        assertEquals(ST_MAIN_MENU, state);
        assertFalse(GamePlay.completed[0][3]);
        boot(true);
        assertFalse(GamePlay.completed[0][3]);
        assertEquals(0, GamePlay.bestScore[0][3]);
    }

    @Test
    public void unlockAndRecordRules() {
        // Works on the static tables alone, with no launch. test_unlock_level gives 1 for an open
        // level and 0 for a locked or out-of-range one; only level 0 of group 0 starts open.
        GamePlay.reset_store_game();
        assertEquals(1, GamePlay.test_unlock_level(0, 0));
        assertEquals(0, GamePlay.test_unlock_level(0, -1));
        assertEquals(0, GamePlay.test_unlock_level(0, 1));
        assertEquals(0, GamePlay.test_unlock_level(1, 0));
        // A score one below the objective fails and unlocks nothing, while the objective itself
        // passes. A later score of 5 still returns true but leaves the best score at the
        // objective.
        assertFalse(GamePlay.record(0, 0, GamePlay.objective(0, 0) - 1));
        assertEquals(0, GamePlay.test_unlock_level(0, 1));
        assertTrue(GamePlay.record(0, 0, GamePlay.objective(0, 0)));
        assertTrue(GamePlay.record(0, 0, 5));
        assertEquals(GamePlay.objective(0, 0), GamePlay.bestScore[0][0]);
        // Completing level 0 opens only level 1 of the same group.
        assertEquals(1, GamePlay.test_unlock_level(0, 1));
        assertEquals(0, GamePlay.test_unlock_level(0, 2));
        // Completing level 3 of group 0 opens level 0 of group 1, but nothing in group 2.
        GamePlay.record(0, 3, 99999);
        assertEquals(1, GamePlay.test_unlock_level(1, 0));
        assertEquals(0, GamePlay.test_unlock_level(1, -1));
        assertEquals(0, GamePlay.test_unlock_level(2, 0));
    }
}
