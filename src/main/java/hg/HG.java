package hg;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.Menu;

// SKELETON: bodies to be written
public class HG extends MIDlet {
    public static HG instance;
    public static Canvas canvas;
    public static long NOW, CURRENT_DELAY, NOW_LANDSCAPE;
    public static boolean loadEnd, playSound;

    protected void startApp() { }
    protected void pauseApp() { }
    protected void destroyApp(boolean unconditional) { }

    public static int getState() { return 0; }
    public static void setState(int s) { }
    public static void setPause(boolean on) { }
    public static void fadeScreen(int type, int target) { }
    public static Image getSplash() { return null; }
    public static void handleCommand(int id, int arg) { }
    public static void handleError(Throwable t, String where) { }
    public static Menu getActiveMenu() { return null; }
    public static void pushMenu(Menu m) { }
    public static void popMenu() { }
    public static void clearMenuStack() { }
    public static void setMenuState(int s) { }
    public static void setMenuState(int s, boolean history) { }
    public static int getOption(int id) { return 0; }
    public static void setOption(int id, int value) { }
    public static void backupOptions() { }
}
