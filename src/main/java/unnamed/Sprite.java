package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public final class Sprite {
    public int width, height, textHeight, limit;

    public Sprite(int x, int y, int unused) { }
    public void setMargins(int h, int v) { }
    public void setText(String text, Font font) { }
    public void scroll(int dy) { }
    public void paint(Graphics g, int x, int y, int anchor) { }
}
