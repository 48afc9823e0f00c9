package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.util.Vector;

/**
 * The shell's view: the current menu (States.th_get_menu_state()), a text, a progress bar or a
 * splash image, drawn in the bounds that setBounds gives (x, y the centre; dy, when set, the
 * bottom that a text keeps above).
 */
public class ViewForm {

    public static final int VIEW_MENU = 1, VIEW_TEXT = 2, VIEW_PROGRESS = 3, VIEW_SPLASH = 4, VIEW_SPLASH_DONE = 6;

    /** The challenge ids of each location, in level order. */
    static final int[][] CHALLENGES = {
        { 570360116, 570360115, 570360118, 570360117 },
        { 570360180, 570360178, 570360179, 570360181 },
        { 570360250, 570360251, 570360248, 570360249 } };
    /** The locations' names, one a location. */
    public static int[] ride_lines = { 0x21ff01ea, 0x21ff01eb, 0x21ff01ec };

    public static boolean active;
    public static boolean repaintView;
    public static int viewState;
    public static GluFont viewFont;
    public static int selectedIndex;
    public static int progressPercent;
    /** One TouchArea per menu item, at the item's index. */
    public static Vector menuItemsTouchRects = new Vector();

    private static GluFont textFont, lockFont;
    private static int x, y, dx, dy;
    private static String text, title, subtitle;
    private static DeviceImage image;
    private static int timeLeft;
    private static int animMS;
    private static int menuId;
    /** The location that the challenges menu shows. */
    static int location;
    private static boolean[] locked = new boolean[4];

    public static void init(int mode) {
        active = false;
        viewState = 0;
        location = 0;
        menuItemsTouchRects.removeAllElements();
    }

    public static void setBounds(int cx, int cy, int w, int h, int alignment) {
        x = cx;
        y = cy;
        dx = w;
        dy = h;
    }

    private static void show(int kind) {
        active = true;
        viewState = kind;
        repaintView = true;
        menuItemsTouchRects.removeAllElements();
    }

    public static void setupText(String body, String heading, String subheading) {
        show(VIEW_TEXT);
        text = body;
        title = heading;
        subtitle = subheading;
    }

    public static void setupProgress(String label, String heading) {
        show(VIEW_PROGRESS);
        text = label;
        title = heading;
        progressPercent = 0;
    }

    public static void setupSplash(DeviceImage splash, int ms) {
        show(VIEW_SPLASH);
        image = splash;
        timeLeft = ms;
    }

    static void showMenu(Object[] menu) {
        show(VIEW_MENU);
        int[] ints = (int[]) menu[1];
        selectedIndex = ints[3];
        th_set_menu_id(ints[2]);
    }

    public static void setSelectedIndex(int index) {
        selectedIndex = index;
        ((int[]) States.th_get_menu_state()[1])[3] = index;
        repaintView = true;
    }

    public static void tick(int deltaMS) {
        animMS += deltaMS;
        if (viewState == VIEW_SPLASH && (timeLeft -= deltaMS) <= 0)
            viewState = VIEW_SPLASH_DONE;
        if (States.state == States.ST_CHALLENGES_MENU) {
            if (Input.isLatched(64) || States.pressLeftNextTick)
                location = (location + CHALLENGES.length - 1) % CHALLENGES.length;
            if (Input.isLatched(32) || States.pressRightNextTick)
                location = (location + 1) % CHALLENGES.length;
        }
    }

    public static void th_set_ui_params(GluFont main, GluFont textFont, GluFont lockFont) {
        viewFont = main;
        ViewForm.textFont = textFont;
        ViewForm.lockFont = lockFont;
    }

    /** Starts the selection's animation again. */
    public static void th_menu_anim() {
        animMS = 0;
    }

    /** The challenges menu sits below its location line. */
    public static void th_pre_init() {
        States.setBounds(States.TEMPLATE_MENU_IMPL, Control.halfCanvasWidth, Control.halfCanvasHeight + viewFont.getHeight(), 0, 0, 176);
    }

    public static int[] th_get_challenge_lines() {
        return CHALLENGES[location];
    }

    /** Marks the location's locked levels. */
    public static void th_post_init() {
        for (int level = 0; level < locked.length; level++)
            locked[level] = GamePlay.test_unlock_level(location, level) == 0;
    }

    public static void th_set_menu_id(int id) {
        menuId = id;
    }

    public static void paint(Graphics g) {
        if (!active)
            return;
        GluUI.setFullClip(g);
        if (repaintView && viewState != VIEW_PROGRESS)
            GluUI.clear(g, 0);
        repaintView = false;
        int lineHeight = viewFont.getHeight() + 4;
        switch (viewState) {
            case VIEW_SPLASH:
            case VIEW_SPLASH_DONE:
                image.draw(g, x - image.getWidth() / 2, y - image.getHeight() / 2);
                break;
            case VIEW_PROGRESS:
                viewFont.drawString(g, text, x, y - 2, Graphics.HCENTER | Graphics.BOTTOM);
                g.setColor(0xffffff);
                g.drawRect(x - dx / 2, y, dx, dy);
                g.fillRect(x - dx / 2, y, dx * progressPercent / 100, dy);
                break;
            case VIEW_TEXT:
                drawTitles(g, title, subtitle);
                drawText(g, text, x, y, dy);
                break;
            case VIEW_MENU:
                paintMenu(g, States.th_get_menu_state(), lineHeight);
                break;
        }
    }

    private static int drawTitles(Graphics g, String t1, String t2) {
        int top = 4;
        if (t1 != null) {
            viewFont.drawString(g, t1, Control.halfCanvasWidth, top, Graphics.HCENTER | Graphics.TOP);
            top += viewFont.getHeight() + 2;
        }
        if (t2 != null) {
            for (String line : wrap(g, textFont, t2, Control.canvasWidth - 8)) {
                textFont.drawString(g, line, Control.halfCanvasWidth, top, Graphics.HCENTER | Graphics.TOP);
                top += textFont.getHeight();
            }
        }
        return top;
    }

    /** Wrapped lines centred on (cx, cy), kept above bottom when it is set. */
    private static void drawText(Graphics g, String body, int cx, int cy, int bottom) {
        Vector<String> lines = wrap(g, textFont, body, Control.canvasWidth - 8);
        int h = textFont.getHeight();
        int top = cy - lines.size() * h / 2;
        if (bottom > 0 && top + lines.size() * h > bottom)
            top = bottom - lines.size() * h;
        for (String line : lines) {
            textFont.drawString(g, line, cx, Math.max(top, 0), Graphics.HCENTER | Graphics.TOP);
            top += h;
        }
    }

    private static void paintMenu(Graphics g, Object[] menu, int lineHeight) {
        String[] titles = (String[]) menu[4];
        int top = titles == null ? 4 : drawTitles(g, titles[0], titles[1]);
        if (menuId == -8) {
            viewFont.drawString(g, "< " + ResMgr.getString(ride_lines[location]) + " >", Control.halfCanvasWidth, top, Graphics.HCENTER | Graphics.TOP);
            top += lineHeight;
        }
        int[] ids = (int[]) menu[0];
        if (ids == null) {
            drawText(g, menuId == -10 ? ResMgr.getString(0x21ff01e9) : awardsText(), Control.halfCanvasWidth, Control.halfCanvasHeight, Control.canvasHeight - Input.skImage.getHeight());
            return;
        }
        String[] items = (String[]) menu[3];
        int[] ints = (int[]) menu[1];
        int shown = Integer.bitCount(ints[0] & ((1 << ids.length) - 1));
        int[] b = (int[]) menu[2];
        int cx = b != null && b[0] > 0 ? b[0] : Control.halfCanvasWidth;
        int itemY = (b != null ? b[1] : Control.halfCanvasHeight) - shown * lineHeight / 2;
        itemY = Math.max(top, Math.min(itemY, Control.canvasHeight - Input.skImage.getHeight() - shown * lineHeight));
        menuItemsTouchRects.removeAllElements();
        for (int i = 0; i < ids.length; i++) {
            if ((ints[0] & (1 << i)) == 0) {
                menuItemsTouchRects.addElement(new TouchArea(0, 0, 0, 0));
                continue;
            }
            menuItemsTouchRects.addElement(new TouchArea(0, itemY, Control.canvasWidth, lineHeight));
            if (i == ints[3]) {
                // the selection's bar pulses
                int level = 0x40 + (animMS / 8 % 0x40);
                g.setColor(level << 16 | level << 8 | 0x80);
                g.fillRect(8, itemY, Control.canvasWidth - 16, lineHeight);
            }
            viewFont.drawString(g, items[i], cx, itemY + lineHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            if (menuId == -8 && locked[i])
                lockFont.drawString(g, ResMgr.getString(0x21ff020a), Control.canvasWidth - 12, itemY + lineHeight / 2, Graphics.RIGHT | Graphics.VCENTER);
            itemY += lineHeight;
        }
    }

    /** The last run's score, then each location's levels with their best scores; * marks a completed one. */
    static String awardsText() {
        StringBuilder sb = new StringBuilder(GluString.substitute(ResMgr.getString(0x21ff0209), new String[] { String.valueOf(GamePlay.lastScore) }));
        for (int loc = 0; loc < CHALLENGES.length; loc++) {
            sb.append("\n\n").append(ResMgr.getString(ride_lines[loc]));
            for (int level = 0; level < CHALLENGES[loc].length; level++)
                sb.append('\n').append(ResMgr.getString(CHALLENGES[loc][level])).append(": ").append(GamePlay.bestScore[loc][level])
                        .append(GamePlay.completed[loc][level] ? " *" : "");
        }
        return sb.toString();
    }

    /** The text's lines, broken at '\n' and between words to fit width. */
    static Vector<String> wrap(Graphics g, GluFont font, String s, int width) {
        Vector<String> lines = new Vector<String>();
        for (String para : s.split("\n", -1)) {
            String line = "";
            for (String word : para.split(" ")) {
                String next = line.isEmpty() ? word : line + " " + word;
                if (!line.isEmpty() && font.stringWidth(g, next) > width) {
                    lines.addElement(line);
                    next = word;
                }
                line = next;
            }
            lines.addElement(line);
        }
        return lines;
    }
}
