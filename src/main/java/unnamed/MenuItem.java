package unnamed;

import javax.microedition.lcdui.Graphics;

// SKELETON: bodies to be written
public class MenuItem {
    public Menu menu;
    public int height;
    public boolean selectable;

    public void attach(Menu menu) { this.menu = menu; }
    public void update() { measure(); }
    public void measure() { }
    public int getHeight() { return height; }
    public boolean isSelectable() { return selectable; }
    public boolean handleKey(int key) { return false; }
    public boolean activate() { return false; }
    public void paint(Graphics g) { }
    public boolean isEnabled() { return true; }
    public void setEnabled(boolean on) { }
    public boolean isFocused() { return false; }
}
