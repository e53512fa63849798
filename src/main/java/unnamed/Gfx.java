package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public final class Gfx {
    public static int screenWidth, screenHeight;

    public static int color(int id) { return 0; }
    public static Font font(int id) { return null; }
    public static int fontHeight(int id) { return 0; }
    public static int getLineHeight(int id) { return 0; }
    public static int textWidth(String text, Font font) { return 0; }
    public static int spriteWidth(int sprite) { return 0; }
    public static int spriteHeight(int sprite) { return 0; }
    public static void drawSprite(Graphics g, int x, int y, int sprite, int frame, int anchor) { }
    public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int style, int color, int border) { }
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int sprite, int corner, int color) { }
    public static void drawBar(Graphics g, int x, int y, int w, int sprite) { }
    public static void drawHeader(Graphics g, int x, int y, int frame) { }
    public static void fillScreen(Graphics g, int color) { }
    public static void paintOverlay(Graphics g) { }
    public static int[] layoutText(int[] cache, String text, int font, int x, int y, int w, int h, int anchor, int style, int color, int border) { return cache; }
    public static void drawCachedText(Graphics g, int[] layout, String text, int font) { }
    public static void restoreClip(Graphics g) { }
    public static void enableAction(int mask, boolean on) { }
    public static void enableKey(int code, boolean on) { }
}
