package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every menu item. Menu attaches the item, then update() measures it (sets height); paint
 * draws it in the box Menu.drawX/drawY/drawWidth/drawHeight. A plain item is not selectable, takes
 * no keys and paints nothing.
 */
public class MenuItem {
    public Menu menu;
    public int height;
    public boolean selectable;
    private boolean enabled = true;

    public void attach(Menu menu) {
        this.menu = menu;
    }

    /**
     * Called by Menu on layout and when the focus moves to or from the item.
     */
    public void update() {
        measure();
    }

    /**
     * Sets height; subclasses override it.
     */
    public void measure() {
    }

    public int getHeight() {
        return height;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Returns true when the item used the key (Menu gives the focused item every key first).
     */
    public boolean handleKey(int key) {
        return false;
    }

    /**
     * Fire on the focused item; returns true when something happened.
     */
    public boolean activate() {
        return false;
    }

    public void paint(Graphics g) {
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean on) {
        enabled = on;
    }

    public boolean isFocused() {
        return menu.getFocusedItem() == this;
    }
}
