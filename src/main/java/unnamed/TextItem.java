package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A block of text that is not selectable, in font 1 and colour 12, wrapped to the viewport width
 * less a margin of 8 pixels on each side (menu frames are inset 4 pixels into the viewport); its
 * height is its line count times the line height plus 4 pixels above and below. The same class
 * draws the menu table's spacers (no text, a fixed height) and its icon items: a sprite frame left
 * of the text, which then wraps in the rest of the width; the item is at least as tall as the
 * icon plus 4 and the text is centred vertically in it.
 */
public class TextItem extends MenuItem {
    private static final int FONT = 1, MARGIN = 8, PAD = 4, GAP = 4;

    private String text;
    private int anchor, sprite, frame, spacerHeight;
    private String[] lines;

    public TextItem(String text) {
        this(text, 1);
    }

    public TextItem(String text, int anchor) {
        this(text, anchor, -1, 0, 0);
    }

    /**
     * text null makes a blank spacer spacerHeight tall; sprite -1 means no icon.
     */
    TextItem(String text, int anchor, int sprite, int frame, int spacerHeight) {
        this.text = text;
        this.anchor = anchor;
        this.sprite = sprite;
        this.frame = frame;
        this.spacerHeight = spacerHeight;
    }

    private int iconWidth() {
        return sprite < 0 ? 0 : Gfx.spriteWidth(sprite) + GAP;
    }

    public void measure() {
        int width = menu.viewportWidth - 2 * MARGIN - iconWidth();
        lines = text == null ? new String[0] : Text.wrap(text, Gfx.font(FONT), width);
        height = text == null ? spacerHeight : lines.length * Gfx.getLineHeight(FONT) + 2 * PAD;
        if (sprite >= 0) {
            height = Math.max(height, Gfx.spriteHeight(sprite) + 4);
        }
    }

    public void paint(Graphics g) {
        Menu.drawX += MARGIN;
        Menu.drawWidth -= 2 * MARGIN;
        if (sprite >= 0) {
            Gfx.drawSprite(g, Menu.drawX + Gfx.spriteWidth(sprite) / 2, Menu.drawCenterY, sprite, frame, 3);
            Menu.drawX += iconWidth();
            Menu.drawWidth -= iconWidth();
        }
        Menu.drawY += (height - lines.length * Gfx.getLineHeight(FONT)) / 2;
        menu.drawLines(g, lines, FONT, anchor, 0, Gfx.color(12), 0);
    }
}
