package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public final class ArmyPanel {
    public static int state, openness, fade;
    public static int panelWidth, panelHeight, marginX, marginY, lineHeight, scrollPos;
    public static Font[] fonts = new Font[4];

    public static void reset() { }
    public static void show(int kind) { }
    public static void confirm() { }
    public static void cancel() { }
    public static void paint(Graphics g) { }
}
