package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen size, fonts, colours, sprites and text drawing. The game's art is not shipped: every sprite
 * is a blank placeholder, a plain rectangle of the size in SIZES filled with a colour derived from
 * its id (see spriteColor) and a 1 px darker border. Preloader.load makes one image per listed id;
 * every frame of a sprite looks alike. Anchors are the MIDP Graphics anchors.
 */
public final class Gfx {
    public static int screenWidth, screenHeight;

    /**
     * Game actions (the masks GameEngine.initState passes) and character keys the current state
     * takes; HG maps a character key only while keys[code] is set.
     */
    public static int actions;
    public static boolean[] keys = new boolean[128];

    /**
     * Placeholder images by sprite id, made by Preloader.load; null until then.
     */
    public static Image[] images;

    /**
     * Rows of {first id, last id, width, height}, in id order (the last row holds the largest id).
     * Ids not listed are 16x16 and have no image.
     * 0 menu header, 1 button bar, 2 slider knob and help icons, 5/6/7 loading scroll top, middle
     * and end, 10 toggle, 11 footer, 35 transition corners, 40..56 tiles and overlays, 57..88
     * enemies, 97..104 units and towers, 118 pickup crate, 125..130 vehicles, 131 flash, 132 help
     * icon, 135 frame corner, 139/140 cursor corners, 141 banner frame corner, 142..172 hover,
     * help icons, ranks, pickup icons, effects, marker, escort, tower indicator, wave icons.
     */
    static final int[] SIZES = {
        0, 0, 240, 40,
        1, 1, 240, 28,
        2, 2, 16, 16,
        5, 5, 72, 44,
        6, 6, 72, 16,
        7, 7, 72, 24,
        10, 10, 16, 16,
        11, 11, 240, 20,
        35, 35, 16, 16,
        40, 56, 32, 32,
        57, 88, 20, 20,
        97, 104, 24, 24,
        118, 118, 16, 16,
        125, 130, 28, 28,
        131, 132, 16, 16,
        135, 135, 12, 12,
        139, 140, 8, 8,
        141, 141, 12, 12,
        142, 172, 16, 16,
    };

    /**
     * Colours by id (RGB). 10 menu title, 11 its shadow, 12 text of text items, 14 button label,
     * 15 its border, 16 label of a focused disabled button, 17 label of a disabled button, 19 label
     * of the focused button, 20 its outline, 25 fill of menu frames and boxes. Other ids are black.
     */
    private static final int[] COLORS = {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0xFFE070, 0x302000, 0x202020, 0, 0xFFFFFF, 0x000000, 0x909090, 0x707070, 0, 0xFFFF40,
        0x402000, 0, 0, 0, 0, 0xE8DCB0,
    };

    private static Font[] fonts;
    private static Image overlay;

    /**
     * Called by HG with the canvas size before anything is laid out.
     */
    public static void init(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    public static int color(int id) {
        return id < COLORS.length ? COLORS[id] : 0;
    }

    /**
     * 0 small plain, 1 medium plain, 2 medium bold, 3 large bold; all proportional.
     */
    public static Font font(int id) {
        if (fonts == null) {
            fonts = new Font[] {
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE)};
        }
        return fonts[id];
    }

    public static int fontHeight(int id) {
        return font(id).getHeight();
    }

    /**
     * A text line takes the font height plus 2 pixels.
     */
    public static int getLineHeight(int id) {
        return fontHeight(id) + 2;
    }

    public static int textWidth(String text, Font font) {
        return font.stringWidth(text);
    }

    /**
     * Index into SIZES of the row holding the sprite, or -1.
     */
    private static int row(int sprite) {
        for (int i = 0; i < SIZES.length; i += 4) {
            if (sprite >= SIZES[i] && sprite <= SIZES[i + 1]) {
                return i;
            }
        }
        return -1;
    }

    public static int spriteWidth(int sprite) {
        int r = row(sprite);
        return r < 0 ? 16 : SIZES[r + 2];
    }

    public static int spriteHeight(int sprite) {
        int r = row(sprite);
        return r < 0 ? 16 : SIZES[r + 3];
    }

    /**
     * The placeholder colour of a sprite: each channel 64..223, spread by the id.
     */
    static int spriteColor(int sprite) {
        return (64 + sprite * 37 % 160) << 16 | (64 + sprite * 71 % 160) << 8 | (64 + sprite * 113 % 160);
    }

    /**
     * Half of each channel: the border colour of a placeholder.
     */
    static int darker(int color) {
        return (color >> 1) & 0x7F7F7F;
    }

    /**
     * Draws the sprite's image with the anchor (all frames look alike). Sprite -1 or an id without
     * an image draws nothing; before Preloader.load has run, a plain outline of the table size.
     */
    public static void drawSprite(Graphics g, int x, int y, int sprite, int frame, int anchor) {
        if (sprite < 0) {
            return;
        }
        if (images == null) {
            int w = spriteWidth(sprite), h = spriteHeight(sprite);
            g.setColor(spriteColor(sprite));
            g.drawRect(anchorX(x, w, anchor), anchorY(y, h, anchor), w - 1, h - 1);
        } else if (sprite < images.length && images[sprite] != null) {
            g.drawImage(images[sprite], x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
        }
    }

    private static int anchorX(int x, int w, int anchor) {
        return (anchor & Graphics.HCENTER) != 0 ? x - w / 2 : (anchor & Graphics.RIGHT) != 0 ? x - w : x;
    }

    private static int anchorY(int y, int h, int anchor) {
        return (anchor & Graphics.VCENTER) != 0 ? y - h / 2 : (anchor & Graphics.BOTTOM) != 0 ? y - h : y;
    }

    /**
     * Style 0 plain, 1 with a shadow one pixel down-right in the border colour, 2 outlined in the
     * border colour. VCENTER (which drawString does not take) centres the font height on y; an
     * anchor without a vertical or horizontal part gets TOP or LEFT.
     */
    public static void drawText(Graphics g, int x, int y, String text, int font, int anchor, int style, int color, int border) {
        Font f = font(font);
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= f.getHeight() / 2;
            anchor &= ~Graphics.VCENTER;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setFont(f);
        if (style != 0) {
            g.setColor(border);
            g.drawString(text, x + 1, y + 1, anchor);
            if (style == 2) {
                g.drawString(text, x - 1, y, anchor);
                g.drawString(text, x + 1, y, anchor);
                g.drawString(text, x, y - 1, anchor);
                g.drawString(text, x, y + 1, anchor);
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A box: filled with color when color >= 0, outlined in the colour of sprite (the frame's
     * corner piece). corner is accepted and not used by the placeholder.
     */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int sprite, int corner, int color) {
        if (color >= 0) {
            g.setColor(color);
            g.fillRect(x, y, w, h);
        }
        g.setColor(spriteColor(sprite));
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * A horizontal bar w wide and as tall as the sprite, in the sprite's colours.
     */
    public static void drawBar(Graphics g, int x, int y, int w, int sprite) {
        int h = spriteHeight(sprite);
        int c = spriteColor(sprite);
        g.setColor(c);
        g.fillRect(x, y, w, h);
        g.setColor(darker(c));
        g.drawRect(x, y, w - 1, h - 1);
    }

    /**
     * The menu header (sprite 0) hanging from (x, y).
     */
    public static void drawHeader(Graphics g, int x, int y, int frame) {
        drawSprite(g, x, y, 0, frame, Graphics.HCENTER | Graphics.TOP);
    }

    public static void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Darkens the whole screen by half: a strip of half-transparent black (an alpha row made with
     * processAlpha true) drawn down the screen. The strip is an image drawn with drawImage, which
     * blends; MicroEmulator 2.0.4's drawRGB writes the pixels unblended (the screen turns black)
     * and ignores the clip.
     */
    public static void paintOverlay(Graphics g) {
        if (overlay == null || overlay.getWidth() != screenWidth) {
            int[] rows = new int[screenWidth * 16];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = 0x80000000;
            }
            overlay = Image.createRGBImage(rows, screenWidth, 16, true);
        }
        for (int y = 0; y < screenHeight; y += 16) {
            g.drawImage(overlay, 0, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Lays text out in a box for drawCachedText. The result holds x, y, w, h, anchor, style, color,
     * border at 0..7, the line count n at 8, then n pairs (start, end) of character indexes into
     * text: its lines wrapped to w in the font (Text.wrap's rule). cache is reused when it is big
     * enough.
     */
    public static int[] layoutText(int[] cache, String text, int font, int x, int y, int w, int h, int anchor, int style, int color, int border) {
        int[] lines = Text.breaks(text, font(font), w);
        int n = lines[0];
        if (cache == null || cache.length < 9 + 2 * n) {
            cache = new int[9 + 2 * n];
        }
        cache[0] = x;
        cache[1] = y;
        cache[2] = w;
        cache[3] = h;
        cache[4] = anchor;
        cache[5] = style;
        cache[6] = color;
        cache[7] = border;
        System.arraycopy(lines, 0, cache, 8, 1 + 2 * n);
        return cache;
    }

    /**
     * Draws a layout of layoutText: the clip is narrowed to the box (intersected with the current
     * clip, so a menu item never paints outside its slice of the viewport), and the lines are
     * centred vertically in the box and aligned left, centred or right by the anchor. Call
     * restoreClip afterwards.
     */
    public static void drawCachedText(Graphics g, int[] layout, String text, int font) {
        int x = layout[0], y = layout[1], w = layout[2], h = layout[3], anchor = layout[4];
        int n = layout[8];
        int lh = getLineHeight(font);
        g.clipRect(x, y, w, h);
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w / 2;
            anchor = Graphics.HCENTER;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w;
            anchor = Graphics.RIGHT;
        } else {
            anchor = Graphics.LEFT;
        }
        y += (h - n * lh) / 2 + 1;
        for (int i = 0; i < n; i++) {
            drawText(g, x, y + i * lh, text.substring(layout[9 + 2 * i], layout[10 + 2 * i]), font,
                    anchor | Graphics.TOP, layout[5], layout[6], layout[7]);
        }
    }

    public static void restoreClip(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * mask holds game-action bits (1 << gameAction).
     */
    public static void enableAction(int mask, boolean on) {
        if (on) {
            actions |= mask;
        } else {
            actions &= ~mask;
        }
    }

    public static void enableKey(int code, boolean on) {
        keys[code] = on;
    }
}
