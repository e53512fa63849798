package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public final class CommandPanel {
    public static int scrollX, cost, damageFlash;
    public static Sprite scrollBar;

    public static void reset() { }
    public static void selectLevel(int level) { }
    public static void setScrollSpeed(int speed) { }
    public static void tick(int n) { }
    public static void update() { }
    public static void setFrame(int frame) { }
    public static void prepareLevel() { }
    public static void paintPanel(Graphics g, int scrollX) { }
    public static void paintButton(Graphics g, int label, int arg) { }
    public static void paintLabel(Graphics g, int label, int arg) { }
    public static void paintMap(Graphics g, int cameraX, int cameraY, int col, int row, int cols, int rows) { }
    public static void paintBars(Graphics g, int topTimer, int sideTimer) { }
    public static void paintTargets(Graphics g, int offset, TowerManager towers) { }
}
