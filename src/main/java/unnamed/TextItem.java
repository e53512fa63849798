package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public class TextItem extends MenuItem {
    public TextItem(String text) { this(text, 1); }
    public TextItem(String text, int anchor) { }
    public void paint(Graphics g) { }
}
