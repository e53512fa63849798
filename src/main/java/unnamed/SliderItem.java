package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

/**
 * A selectable slider of an HG option (menu table item 108): a button bar with the label on the
 * left, the option's value on the right and, where room is left between them, a track with the
 * knob (sprite 2). Left (key 3) lowers and right (key 4) raises the value by step, kept within
 * min..max; fire does nothing. Labels use the button colours (14/15, focused 19/20 outlined).
 */
public final class SliderItem extends MenuItem {
    private static final int FONT = 2;

    private int option, min, max, step;
    private String label;

    public SliderItem(int option, int min, int max, int step, String label) {
        this.option = option;
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        selectable = true;
    }

    public void measure() {
        height = Gfx.spriteHeight(1);
    }

    public boolean handleKey(int key) {
        if (key != 3 && key != 4) {
            return false;
        }
        int v = HG.getOption(option) + (key == 3 ? -step : step);
        HG.setOption(option, Math.max(min, Math.min(max, v)));
        return true;
    }

    public void paint(Graphics g) {
        boolean focused = isFocused();
        int style = focused ? 2 : 0;
        int color = Gfx.color(focused ? 19 : 14);
        int border = Gfx.color(focused ? 20 : 15);
        int value = HG.getOption(option);
        int x = Menu.drawX + 4, right = Menu.drawX + Menu.drawWidth - 4, y = Menu.drawCenterY;
        Gfx.drawBar(g, Menu.drawX - 8, Menu.drawY, Menu.drawWidth + 16, 1);
        Gfx.drawText(g, x, y, label, FONT, Graphics.VCENTER | Graphics.LEFT, style, color, border);
        Gfx.drawText(g, right, y, String.valueOf(value), FONT, Graphics.VCENTER | Graphics.RIGHT, style, color, border);
        int knob = Gfx.spriteWidth(2);
        int t0 = x + Gfx.textWidth(label, Gfx.font(FONT)) + 6 + knob / 2;
        int t1 = right - Gfx.textWidth(String.valueOf(max), Gfx.font(FONT)) - 6 - knob / 2;
        if (t1 - t0 >= knob) {
            g.setColor(color);
            g.drawLine(t0, y, t1, y);
            Gfx.drawSprite(g, t0 + (t1 - t0) * (value - min) / (max - min), y, 2, 0, Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
