package hg;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.CommandPanel;
import unnamed.GameEngine;
import unnamed.Gfx;
import unnamed.MathUtil;
import unnamed.Menu;
import unnamed.Sound;
import unnamed.TileMap;

/**
 * The MIDlet and its frame work: one full-screen canvas, one game thread, the menu stack, fades
 * and loaders, options and commands.
 * All game logic runs in the game thread: the canvas only queues key events, and the thread handles
 * them at the start of a frame, so keys never race GameEngine.update. A frame (about 25 a second)
 * sets NOW and CURRENT_DELAY (ms since the last frame, at most 100), repeats a held direction key
 * to the game, handles the queued keys, then (unless paused) animates the top menu or, with no menu
 * open, runs GameEngine.update, and repaints. fadeScreen only records the request; the next frame
 * plays it (closing, target, opening) before anything else.
 * Logical key codes: 2 up, 3 left, 4 right, 5 down, 6 fire, 7/8 left/right soft key, 10/12/16/18
 * diagonals (keypad 1/3/7/9), 20 keypad 0.
 * Options: 8 bytes kept in record 5, written on 0x1002 and after the sound question (commands 17
 * and 18); 4 is the music and 5 the effects volume (0..100).
 */
public class HG extends MIDlet {
    public static HG instance;
    public static Canvas canvas;
    public static long NOW, CURRENT_DELAY, NOW_LANDSCAPE;
    public static boolean loadEnd, playSound;

    private static final int OPTIONS_RECORD = 5;
    private static final int FRAME_MS = 40;
    private static final int FADE_MS = 400;

    private static int state;
    private static volatile boolean paused;
    private static final Vector menus = new Vector();
    private static byte[] options = new byte[8];
    private static byte[] backup = new byte[8];
    private static Image splash;
    private static volatile boolean running;

    // Key events from the canvas ({kind, device code}), handled by the game thread.
    private static final Vector keyQueue = new Vector();
    private static final int PRESS = 0, REPEAT = 1, RELEASE = 2;
    // The direction key held down (logical code), repeated to the game every frame; 0 none.
    private static int heldKey;
    // The last ten digits typed, as a number.
    private static long signal;

    // What paint shows: 0 the game (and menus), 1 a fade, 2 a loader's progress.
    private static int screen = 2;
    private static int fadeType, fadeA, fadeDir;
    private static int loadType, loadPercent;
    // A fade asked for by fadeScreen, played by the next frame; pendingTarget -1 none.
    private static int pendingType, pendingTarget = -1;

    protected void startApp() {
        if (instance != this) {
            // first start of this MIDlet (a new one in the same VM starts from scratch too)
            instance = this;
            state = 0;
            paused = false;
            screen = 2;
            menus.removeAllElements();
            canvas = new View();
            Gfx.init(canvas.getWidth(), canvas.getHeight());
            Display.getDisplay(this).setCurrent(canvas);
            running = true;
            new Thread((View) canvas).start();
        } else {
            // Back from pauseApp: stays paused until a key is pressed.
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        setPause(true);
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
        Sound.stopAll();
    }

    public static int getState() {
        return state;
    }

    /**
     * Closes every menu, then GameEngine.resetLevel(s) sets the state up.
     */
    public static void setState(int s) {
        clearMenuStack();
        state = s;
        GameEngine.resetLevel(s);
    }

    /**
     * While paused nothing runs, the screen shows GameEngine.paintHelp and the next key press only
     * resumes. Pausing stops the sounds.
     */
    public static void setPause(boolean on) {
        paused = on;
        if (on) {
            Sound.stopAll();
        }
    }

    /**
     * Target 0x2000|n runs loader n, 0x3000|s sets state s; the next frame plays it.
     */
    public static void fadeScreen(int type, int target) {
        pendingType = type;
        pendingTarget = target;
    }

    /**
     * The start-up picture: a blank placeholder.
     */
    public static Image getSplash() {
        if (splash == null) {
            splash = Image.createImage(120, 60);
        }
        return splash;
    }

    /**
     * 0x4000|n switches the active menu to state n with history (opens Menu(n) when none is open),
     * 0x5000|n opens Menu(n) over it, 0x1002 accepts and 0x1003 cancels the options, 0x1004 exits,
     * 0x1005 goes back; any other id is GameEngine's.
     */
    public static void handleCommand(int id, int arg) {
        int n = id & 0xFFF;
        switch (id & 0xF000) {
            case 0x4000: {
                Menu m = getActiveMenu();
                if (m == null) {
                    pushMenu(new Menu(n));
                } else {
                    m.setStateWithArg(n, arg);
                }
                return;
            }
            case 0x5000: {
                pushMenu(new Menu(n));
                return;
            }
            case 0x1000: {
                switch (n) {
                    case 2: {
                        saveOptions();
                        back();
                        return;
                    }
                    case 3: {
                        System.arraycopy(backup, 0, options, 0, options.length);
                        optionsChanged();
                        back();
                        return;
                    }
                    case 4: {
                        instance.destroyApp(true);
                        instance.notifyDestroyed();
                        return;
                    }
                    case 5: {
                        back();
                        return;
                    }
                }
                break;
            }
        }
        GameEngine.handleMenuCommand(id);
        if (id == 17 || id == 18) {
            // the answer to the sound question (or its replay at start-up) is kept
            saveOptions();
        }
    }

    /**
     * Prints where and the throwable's stack trace to System.err; never throws.
     */
    public static void handleError(Throwable t, String where) {
        System.err.println("Error in " + where + ": " + t);
        if (t != null) {
            t.printStackTrace();
        }
    }

    public static Menu getActiveMenu() {
        return menus.isEmpty() ? null : (Menu) menus.lastElement();
    }

    public static void pushMenu(Menu m) {
        menus.addElement(m);
    }

    public static void popMenu() {
        if (!menus.isEmpty()) {
            menus.removeElementAt(menus.size() - 1);
        }
    }

    public static void clearMenuStack() {
        menus.removeAllElements();
    }

    /**
     * Same as setMenuState(s, false).
     */
    public static void setMenuState(int s) {
        setMenuState(s, false);
    }

    /**
     * Opens Menu(s) when no menu is open, else switches the top menu to s (history true keeps the
     * current state for going back).
     */
    public static void setMenuState(int s, boolean history) {
        Menu m = getActiveMenu();
        if (m == null) {
            pushMenu(new Menu(s));
        } else if (history) {
            m.setStateWithArg(s, -1);
        } else {
            m.setStateById(s, false);
        }
    }

    public static int getOption(int id) {
        return options[id];
    }

    /**
     * Changes one option in memory (stored on 0x1002 and after the sound question).
     */
    public static void setOption(int id, int value) {
        options[id] = (byte) value;
        optionsChanged();
    }

    /**
     * Keeps a copy of the options for cancel (0x1003).
     */
    public static void backupOptions() {
        System.arraycopy(options, 0, backup, 0, options.length);
    }

    private static void optionsChanged() {
        playSound = options[4] > 0 || options[5] > 0;
        Sound.updateVolume();
    }

    private static void back() {
        Menu m = getActiveMenu();
        if (m != null) {
            m.popState();
        }
    }

    private static void saveOptions() {
        try {
            DataOutputStream os = MathUtil.openRecordOutput(OPTIONS_RECORD);
            os.write(options);
            MathUtil.closeRecordOutput();
        } catch (Throwable t) {
            handleError(t, "HG.saveOptions");
        }
    }

    /**
     * Returns false when no options are stored yet.
     */
    private static boolean loadOptions() {
        if (!MathUtil.recordExists(OPTIONS_RECORD)) {
            return false;
        }
        try {
            DataInputStream is = MathUtil.openRecordInput(OPTIONS_RECORD);
            is.readFully(options);
            optionsChanged();
            return true;
        } catch (Throwable t) {
            handleError(t, "HG.loadOptions");
            return false;
        }
    }

    // ---------------------------------------------------------------- game thread

    /**
     * Options, loaders 0 and 1 behind the splash (paintProgress type 0), then the first menu: the
     * sound question (menu 10) when no options are stored yet, else GameEngine.openOptions.
     */
    private static void startUp() {
        boolean stored = loadOptions();
        runLoader(0, 0, 0, 50);
        runLoader(1, 0, 50, 100);
        screen = 0;
        if (stored) {
            GameEngine.openOptions();
        } else {
            pushMenu(new Menu(10));
        }
    }

    /**
     * Loader n with paintProgress(g, type, percent) on screen, from percent `from` before
     * GameEngine.initState(n) to `to` after it; then its target and GameEngine.onLoadComplete(n).
     * A loader that fails is reported and ends there (no target, no onLoadComplete), so the game
     * goes on in the state it was in.
     */
    private static void runLoader(int n, int type, int from, int to) {
        screen = 2;
        loadType = type;
        loadPercent = from;
        show();
        try {
            int next = GameEngine.initState(n);
            loadPercent = to;
            show();
            runTarget(next);
            GameEngine.onLoadComplete(n);
        } catch (Throwable t) {
            handleError(t, "HG: loader " + n);
        }
    }

    private static void runTarget(int target) {
        switch (target & 0xF000) {
            case 0x2000: {
                runLoader(target & 0xFFF, target & 0xFFF, 0, 100);
                break;
            }
            case 0x3000: {
                setState(target & 0xFFF);
                break;
            }
        }
    }

    /**
     * Closing (a 0 up to 1000, d -1), the target, opening (a 1000 down to 0, d 1), FADE_MS each way.
     * Keys pressed meanwhile are dropped; a target that fails is reported and the screen opens on
     * whatever state the game is in.
     */
    private static void runFade(int type, int target) {
        screen = 1;
        fadeType = type;
        fadeDir = -1;
        animateFade(true);
        try {
            runTarget(target);
        } catch (Throwable t) {
            handleError(t, "HG.fadeScreen(" + type + ", " + target + ")");
        }
        screen = 1;
        fadeDir = 1;
        animateFade(false);
        screen = 0;
        keyQueue.removeAllElements();
        heldKey = 0;
    }

    private static void animateFade(boolean closing) {
        long start = System.currentTimeMillis();
        int t;
        do {
            long frame = tickClock();
            t = (int) Math.min(FADE_MS, NOW - start);
            fadeA = closing ? t * 1000 / FADE_MS : 1000 - t * 1000 / FADE_MS;
            show();
            sleepFrame(frame);
        } while (t < FADE_MS && running);
    }

    private static void frame() {
        long frame = tickClock();
        if (pendingTarget != -1) {
            int target = pendingTarget;
            pendingTarget = -1;
            runFade(pendingType, target);
            return;
        }
        if (heldKey != 0 && !paused && menus.isEmpty()) {
            GameEngine.onKeyPressed(heldKey);
        }
        while (!keyQueue.isEmpty() && pendingTarget == -1) {
            int[] e = (int[]) keyQueue.firstElement();
            keyQueue.removeElementAt(0);
            handleKey(e[0], e[1]);
        }
        if (!paused && pendingTarget == -1) {
            Menu m = getActiveMenu();
            if (m != null) {
                m.animateScroll();
            } else {
                GameEngine.update();
            }
        }
        show();
        sleepFrame(frame);
    }

    /**
     * Sets NOW and CURRENT_DELAY; returns NOW.
     */
    private static long tickClock() {
        long now = System.currentTimeMillis();
        CURRENT_DELAY = NOW == 0 ? FRAME_MS : Math.min(100, Math.max(0, now - NOW));
        NOW = now;
        return now;
    }

    private static void show() {
        canvas.repaint();
        canvas.serviceRepaints();
    }

    private static void sleepFrame(long start) {
        long rest = FRAME_MS - (System.currentTimeMillis() - start);
        try {
            Thread.sleep(rest > 5 ? rest : 5);
        } catch (InterruptedException e) {
            // next frame
        }
    }

    private static void handleKey(int kind, int keyCode) {
        int code = mapKey(keyCode);
        if (kind == RELEASE) {
            if (code == heldKey) {
                heldKey = 0;
            }
            GameEngine.onKeyReleased();
            return;
        }
        Menu m = getActiveMenu();
        if (kind == REPEAT) {
            if (m != null && code != 0 && !paused) {
                m.handleKey(code, true, false);
            }
            return;
        }
        if (paused) {
            setPause(false);
        } else if (code != 0) {
            if (m != null) {
                m.handleKey(code, false, false);
            } else {
                GameEngine.onKeyPressed(code);
                if (code == 2 || code == 3 || code == 4 || code == 5 || code == 10 || code == 12 || code == 16 || code == 18) {
                    heldKey = code;
                }
            }
        }
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
            signal = (signal * 10 + keyCode - Canvas.KEY_NUM0) % 10000000000L;
            GameEngine.onSignal(signal);
        }
    }

    /**
     * Device key code to logical code; 0 for a key the game does not take. A character key
     * (97..122) counts only while Gfx.keys enables it, through its game action.
     */
    private static int mapKey(int keyCode) {
        switch (keyCode) {
            case Canvas.KEY_NUM2: return 2;
            case Canvas.KEY_NUM4: return 3;
            case Canvas.KEY_NUM6: return 4;
            case Canvas.KEY_NUM8: return 5;
            case Canvas.KEY_NUM5: return 6;
            case -6: return 7;
            case -7: return 8;
            case Canvas.KEY_NUM1: return 10;
            case Canvas.KEY_NUM3: return 12;
            case Canvas.KEY_NUM7: return 16;
            case Canvas.KEY_NUM9: return 18;
            case Canvas.KEY_NUM0: return 20;
        }
        if (keyCode >= 97 && keyCode <= 122 && !Gfx.keys[keyCode]) {
            return 0;
        }
        int action;
        try {
            action = canvas.getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return 0;
        }
        switch (action) {
            case Canvas.UP: return 2;
            case Canvas.LEFT: return 3;
            case Canvas.RIGHT: return 4;
            case Canvas.DOWN: return 5;
            case Canvas.FIRE: return 6;
        }
        return 0;
    }

    // ---------------------------------------------------------------- paint

    private static void paintScreen(Graphics g) {
        if (screen == 1) {
            paintGame(g);
            GameEngine.paintTransition(g, fadeType, fadeA, 1000, fadeDir);
        } else if (screen == 2) {
            GameEngine.paintProgress(g, loadType, loadPercent);
        } else if (paused) {
            GameEngine.paintHelp(g);
        } else {
            paintGame(g);
        }
    }

    /**
     * The game, and over it the top menu with its soft-key labels.
     */
    private static void paintGame(Graphics g) {
        GameEngine.paint(g);
        Menu m = getActiveMenu();
        if (m != null) {
            TileMap.paintItem(g, m);
            CommandPanel.paintButton(g, m.getLeftCommandType(), 1);
            CommandPanel.paintLabel(g, m.getRightCommandType(), 1);
        }
    }

    /**
     * The full-screen canvas; it also runs the game thread.
     */
    private static final class View extends Canvas implements Runnable {
        View() {
            setFullScreenMode(true);
        }

        public void run() {
            try {
                startUp();
            } catch (Throwable t) {
                handleError(t, "HG.startUp");
            }
            while (running) {
                try {
                    frame();
                } catch (Throwable t) {
                    handleError(t, "HG.frame");
                    sleepFrame(System.currentTimeMillis());
                }
            }
        }

        protected void paint(Graphics g) {
            try {
                paintScreen(g);
            } catch (Throwable t) {
                handleError(t, "HG.paint");
            }
        }

        protected void keyPressed(int keyCode) {
            keyQueue.addElement(new int[] {PRESS, keyCode});
        }

        protected void keyRepeated(int keyCode) {
            keyQueue.addElement(new int[] {REPEAT, keyCode});
        }

        protected void keyReleased(int keyCode) {
            keyQueue.addElement(new int[] {RELEASE, keyCode});
        }

        protected void hideNotify() {
            setPause(true);
        }
    }
}
