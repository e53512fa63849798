package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A box of wrapped text. The constructor's width is the wrap width (text wraps within it less
 * the two side margins); after setText, width is the widest line plus the side margins,
 * textHeight the height of all lines and height the box height: the visible text (all of it, or
 * limit pixels when limit is set) plus the top and bottom margins. scroll moves the view over
 * the text within 0..textHeight - limit.
 */
public final class Sprite {
    public int width, height, textHeight, limit;
    private final int wrapWidth;
    private int marginH, marginV, scrollY, fontId;
    private String[] lines = new String[0];

    public Sprite(int width, int lineHeight, int unused) {
        this.width = wrapWidth = width;
        height = lineHeight;
    }

    public void setMargins(int h, int v) {
        marginH = h;
        marginV = v;
    }

    public void setText(String text, Font font) {
        lines = Text.wrap(text, font, wrapWidth - 2 * marginH);
        // Gfx.drawText takes a font id: the one of Gfx's fonts that is this font
        fontId = 3;
        while (fontId > 0 && Gfx.font(fontId) != font) {
            fontId--;
        }
        int widest = 0;
        for (int i = 0; i < lines.length; i++) {
            widest = Math.max(widest, font.stringWidth(lines[i]));
        }
        width = widest + 2 * marginH;
        textHeight = lines.length * font.getHeight();
        scrollY = 0;
        height = visible() + 2 * marginV;
    }

    public void scroll(int dy) {
        scrollY = Math.max(0, Math.min(scrollY + dy, textHeight - visible()));
    }

    /**
     * Draws the box placed at x, y by a Graphics anchor; the lines follow its horizontal part
     * (left, centred or right aligned).
     */
    public void paint(Graphics g, int x, int y, int anchor) {
        int left = (anchor & Graphics.HCENTER) != 0 ? x - width / 2 : (anchor & Graphics.RIGHT) != 0 ? x - width : x;
        int top = (anchor & Graphics.VCENTER) != 0 ? y - height / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - height : y;
        int lineX = left + marginH;
        int lineAnchor = Graphics.TOP | Graphics.LEFT;
        if ((anchor & Graphics.HCENTER) != 0) {
            lineX = left + width / 2;
            lineAnchor = Graphics.TOP | Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            lineX = left + width - marginH;
            lineAnchor = Graphics.TOP | Graphics.RIGHT;
        }
        int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
        // one pixel of slack keeps the outline of the text
        g.clipRect(left - 1, top + marginV - 1, width + 2, visible() + 2);
        int lh = lines.length > 0 ? textHeight / lines.length : 0;
        for (int i = 0; i < lines.length; i++) {
            Gfx.drawText(g, lineX, top + marginV - scrollY + i * lh, lines[i], fontId, lineAnchor, 2, 0xFFFFFF, 0x330000);
        }
        g.setClip(cx, cy, cw, ch);
    }

    /** The height of the text shown: all of it, or at most limit when limit is set. */
    private int visible() {
        return limit > 0 && limit < textHeight ? limit : textHeight;
    }
}
