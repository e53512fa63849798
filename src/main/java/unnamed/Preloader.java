package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Makes the sprite images at start-up (GameEngine.initState(1)): for every id listed in Gfx.SIZES
 * one mutable image of the listed size, filled with the id's colour and a 1 px darker border.
 */
public final class Preloader {
    public static void load() {
        int[] s = Gfx.SIZES;
        Image[] images = new Image[s[s.length - 3] + 1];
        for (int r = 0; r < s.length; r += 4) {
            for (int id = s[r]; id <= s[r + 1]; id++) {
                Image img = Image.createImage(s[r + 2], s[r + 3]);
                Graphics g = img.getGraphics();
                int c = Gfx.spriteColor(id);
                g.setColor(c);
                g.fillRect(0, 0, s[r + 2], s[r + 3]);
                g.setColor(Gfx.darker(c));
                g.drawRect(0, 0, s[r + 2] - 1, s[r + 3] - 1);
                images[id] = img;
            }
        }
        Gfx.images = images;
    }
}
