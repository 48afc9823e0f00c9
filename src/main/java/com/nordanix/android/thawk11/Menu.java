/*
 * Menus are plain Object arrays built and driven through function by function id: 0 builds one, 1
 * sets bounds for the next build, 3 ticks it. Item and title texts are filled in by calling
 * States.function, the starting selection moves to a selectable item, and the menu goes to
 * ViewForm. Selection moves wrap round and skip items that are not both shown and selectable.
 */
package com.nordanix.android.thawk11;

/**
 * The shell's menus. A menu's state array: [0] the item ids (null for a menu without items),
 * [1] {shown mask, selectable mask, menu id, selection}, [2] its bounds {x, y, dx, dy, alignment}
 * or null, [3] the item texts, [4] the title and subtitle texts, [5] the title ids or null.
 */
public class Menu {

    /**
     * One pending bounds per implID; only index 0 exists, set by function 1 and taken once by the
     * next create.
     */
    private static final int[][] nextBounds = new int[1][];

    public static Object[] function(int implID, int functionID, Object[] args, Object[] state) {
        switch (functionID) {
            case 0: { // create from {item ids, {mask, mask, menu id, selection}, {title id, subtitle id}}
                Object[] menu = new Object[6];
                menu[0] = args[0];
                // Cloned, so moving the selection does not change the caller's array.
                menu[1] = ((int[]) args[1]).clone();
                menu[2] = nextBounds[implID];
                // Cleared, so the bounds apply to one menu only.
                nextBounds[implID] = null;
                menu[5] = args.length > 2 ? args[2] : null;
                // The menu is passed in with [0], [1], [2] and [5] already set.
                menu[3] = States.function(States.CALLER_ID_MENU, 0, null, menu);
                menu[4] = States.function(States.CALLER_ID_MENU, 1, null, menu);
                int[] ints = (int[]) menu[1];
                // A starting selection that is not selectable moves forward to the next one; if
                // none is selectable it stays.
                if (menu[0] != null && !selectable(menu, ints[3]))
                    move(menu, 1);
                ViewForm.showMenu(menu);
                return menu;
            }
            case 1: // bounds of the next menu
                nextBounds[implID] = (int[]) args[0];
                return null;
            case 3: // tick: up and down move the selection
                // pressUpNextTick and pressDownNextTick move the selection just as the up and down
                // keys do.
                if (Input.isLatched(1) || States.pressUpNextTick)
                    move(state, -1);
                if (Input.isLatched(2) || States.pressDownNextTick)
                    move(state, 1);
                return null;
            default:
                return null;
        }
    }

    /** Shown and selectable; both mask bits set. */
    static boolean selectable(Object[] menu, int i) {
        int[] ints = (int[]) menu[1];
        // An index out of range is never selectable.
        return i >= 0 && i < ((int[]) menu[0]).length && (ints[0] & ints[1] & (1 << i)) != 0;
    }

    /** To the next selectable item in the step's direction, round the end. */
    private static void move(Object[] menu, int step) {
        if (menu[0] == null)
            return;
        int[] ints = (int[]) menu[1];
        int n = ((int[]) menu[0]).length;
        // floorMod turns a selection of -1 into n-1, so the search starts from a valid index.
        int sel = Math.floorMod(ints[3], n);
        // At most n steps, with the start item reached last, so a menu with nothing selectable
        // keeps its selection.
        for (int k = 0; k < n; k++) {
            sel = Math.floorMod(sel + step, n);
            if (selectable(menu, sel)) {
                ints[3] = sel;
                ViewForm.selectedIndex = sel;
                ViewForm.repaintView = true;
                return;
            }
        }
    }
}
