package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

/**
 * The level-select strip, the soft-key labels and the level's HUD (ground layer, top bar,
 * target box).
 * <p>
 * Level select: box n (1..10) has its place at scrollX = 2n * screenWidth + screenWidth / 2
 * (GameEngine.update's targetViewX) and is centred on the screen when scrollX is there, so the
 * boxes lie two screen widths apart. scrollBar is the text box under the selected box: the
 * level's description and its state (Locked, or its Score). The landscape behind moves by
 * HG.NOW_LANDSCAPE times the speed set with setScrollSpeed (100 = 20 px a second), and by tick.
 * selectFlash is a flash value: selectLevel sets it to 100, Menu (and setScrollSpeed, once a frame of
 * the level select) shrink it, and the selected box is highlighted while it is above 0.
 * <p>
 * In a level: damageFlash (SpawnManager adds 500 a damage point, at most 2500) turns the
 * health red and counts down by HG.CURRENT_DELAY in update; the top bar slides up with
 * paintBars' topTimer and the wave tag out to the right with the larger timer (both 0..500).
 */
public final class CommandPanel {
    public static int scrollX, selectFlash, damageFlash;
    public static Sprite scrollBar;

    private static int level = 1;
    // landscape position in thousandths of a pixel and its speed
    private static int bgPos, bgSpeed = 100;
    private static long lastLandscape;
    private static int frame, shownGold;
    private static Unit lastUnit;
    // ground kind per tile of the level: 0 grass, 1 path, 2 spawn gate, 3 exit gate, 4 junction
    private static byte[][] ground;
    private static final int[] GROUND = {0x4C9A2A, 0xC8A46A, 0xB04030, 0x3060B0, 0xBC965C};
    private static final int PANEL = 0x18201A, GOLD = 0xE0C050, WHITE = 0xFFFFFF;

    public static void reset() {
        scrollX = 2 * Gfx.screenWidth + Gfx.screenWidth / 2;
        selectLevel(1);
    }

    public static void selectLevel(int n) {
        level = n;
        selectFlash = 100;
        scrollBar = new Sprite(Gfx.screenWidth - 24, Gfx.fontHeight(0), 0);
        scrollBar.setMargins(6, 3);
        scrollBar.limit = 4 * Gfx.fontHeight(0);
        String state = GameEngine.levelOpen[n] == 0 ? Text.get(83) : Text.get(84) + ": " + GameEngine.levelScores[n];
        scrollBar.setText(Text.get(85 + n - 1) + "\n" + state, Gfx.font(0));
    }

    /** Called once a frame of the level select. */
    public static void setScrollSpeed(int speed) {
        bgSpeed = speed;
        if (selectFlash > 0) {
            selectFlash -= Math.max(1, selectFlash / 8);
        }
    }

    public static void tick(int n) {
        bgPos += n;
    }

    public static void update() {
        damageFlash = Math.max(0, damageFlash - (int) HG.CURRENT_DELAY);
        int d = GameEngine.gold - shownGold;
        shownGold += d / 4 != 0 ? d / 4 : d;
    }

    public static void setFrame(int f) {
        frame = f;
    }

    public static void prepareLevel() {
        damageFlash = 0;
        selectFlash = 0;
        lastUnit = null;
        shownGold = GameEngine.gold;
        TileMap map = GameEngine.battle.map;
        ground = new byte[map.width][map.height];
        for (int c = 0; c < map.width; c++) {
            for (int r = 0; r < map.height; r++) {
                int t = map.getTile(c, r);
                ground[c][r] = (byte) (t == 32 ? 1 : t >= 40 && t <= 46 ? 2 : t == 48 ? 3 : t >= 52 && t <= 65 ? 4 : 0);
            }
        }
    }

    public static void paintPanel(Graphics g, int scrollX) {
        int sw = Gfx.screenWidth, sh = Gfx.screenHeight, horizon = sh / 2;
        int period = 4000 * sw;
        bgPos += (int) Math.max(0, Math.min(HG.NOW_LANDSCAPE - lastLandscape, 500)) * bgSpeed / 5;
        bgPos = (bgPos % period + period) % period;
        lastLandscape = HG.NOW_LANDSCAPE;
        for (int i = 0; i < 4; i++) {
            g.setColor(0x5AAFE6 + i * 0x0B0A04);
            g.fillRect(0, i * horizon / 4, sw, horizon / 4 + 1);
        }
        g.setColor(0xFFF0A0);
        g.fillArc(sw * 3 / 4, sh / 12, sh / 10, sh / 10, 0, 360);
        // far hills move at a quarter of the speed of the near trees
        int far = bgPos / 4000 % sw, near = bgPos / 1000 % (sw / 2);
        for (int k = -1; k < 2; k++) {
            g.setColor(0x5E8C6A);
            g.fillArc(k * sw - far, horizon - sh / 8, sw * 3 / 4, sh / 4, 0, 180);
            g.setColor(0x6FA078);
            g.fillArc(k * sw - far + sw / 2, horizon - sh / 12, sw * 2 / 3, sh / 6, 0, 180);
        }
        g.setColor(0x4C9A2A);
        g.fillRect(0, horizon, sw, sh - horizon);
        g.setColor(0xB89A60);
        g.fillRect(0, sh * 3 / 4, sw, sh / 16);
        for (int k = 0; k < 4; k++) {
            int x = k * sw / 2 - near, y = horizon + sh / 10;
            g.setColor(0x6A4A2A);
            g.fillRect(x - 2, y - 4, 5, 12);
            g.setColor(0x2E6E22);
            g.fillTriangle(x - 12, y - 2, x + 12, y - 2, x, y - 30);
        }
        int bw = sw * 3 / 5, bh = Gfx.fontHeight(2) + Gfx.fontHeight(1) + 12, cy = sh / 4;
        for (int n = 1; n <= 10; n++) {
            int cx = 2 * n * sw + sw - scrollX, x = cx - bw / 2, y = cy - bh / 2;
            if (cx + bw / 2 + 20 < 0 || cx - bw / 2 - 20 > sw) {
                continue;
            }
            boolean open = GameEngine.levelOpen[n] > 0;
            g.setColor(open ? 0x203850 : 0x383838);
            g.fillRoundRect(x, y, bw, bh, 12, 12);
            g.setColor(open ? GOLD : 0x909090);
            g.drawRoundRect(x, y, bw, bh, 12, 12);
            Gfx.drawText(g, cx, y + 4, Text.get(82) + " " + n, 2, 17, 1, WHITE, 0);
            Gfx.drawText(g, cx, y + 8 + Gfx.fontHeight(2), open ? Text.get(84) + ": " + GameEngine.levelScores[n] : Text.get(83),
                    1, 17, 1, open ? GOLD : 0xFF7060, 0);
            if (n != level) {
                continue;
            }
            g.setColor(WHITE);
            for (int i = 1; i <= (selectFlash + 24) / 25; i++) {
                g.drawRoundRect(x - 2 * i, y - 2 * i, bw + 4 * i, bh + 4 * i, 12, 12);
            }
            // arrows to the neighbours, and the text box
            g.setColor(GOLD);
            if (n > 1) {
                g.fillTriangle(x - 6, cy - 8, x - 6, cy + 8, x - 16, cy);
            }
            if (n < 10) {
                g.fillTriangle(x + bw + 6, cy - 8, x + bw + 6, cy + 8, x + bw + 16, cy);
            }
            int ty = y + bh + 10;
            g.setColor(PANEL);
            g.fillRoundRect(cx - scrollBar.width / 2, ty, scrollBar.width, scrollBar.height, 8, 8);
            g.setColor(GOLD);
            g.drawRoundRect(cx - scrollBar.width / 2, ty, scrollBar.width, scrollBar.height, 8, 8);
            scrollBar.paint(g, cx, ty, 17);
        }
    }

    /** The left soft-key label: arg 0 game codes (0 OK, 2 Start, 4 Capture, 100 + n "Wave n"), arg 1 menu label codes. */
    public static void paintButton(Graphics g, int label, int arg) {
        String s = null;
        if (arg == 1) {
            s = menuLabel(label);
        } else if (label >= 100) {
            s = Text.get(75) + " " + (label - 100);
        } else if (label == 0 || label == 2 || label == 4) {
            s = Text.get(72 + label / 2);
        }
        paintSoftKey(g, s, true);
    }

    /** The right soft-key label: arg 0 game codes (1 Back, 2 Menu), arg 1 menu label codes. */
    public static void paintLabel(Graphics g, int label, int arg) {
        paintSoftKey(g, arg == 1 ? menuLabel(label) : label == 1 || label == 2 ? Text.get(75 + label) : null, false);
    }

    /**
     * Menu label codes 0 No, 1 OK, 2 Back, 3 Delete; -1 is an empty box, which hides the game's
     * label under the menu.
     */
    private static String menuLabel(int code) {
        return code >= 0 && code <= 3 ? Text.get(78 + code) : "";
    }

    private static void paintSoftKey(Graphics g, String s, boolean left) {
        if (s == null) {
            return;
        }
        // at least a fixed width, so a menu's label covers the game's label below it
        int fh = Gfx.fontHeight(1), w = Math.max(Gfx.textWidth(s, Gfx.font(1)) + 12, Gfx.screenWidth * 3 / 10);
        int x = left ? 1 : Gfx.screenWidth - w - 1, y = Gfx.screenHeight - fh - 5;
        g.setColor(PANEL);
        g.fillRoundRect(x, y, w, fh + 4, 8, 8);
        g.setColor(GOLD);
        g.drawRoundRect(x, y, w, fh + 4, 8, 8);
        Gfx.drawText(g, x + w / 2, y + 2, s, 1, 17, 0, WHITE, 0);
    }

    /**
     * Fills the ground colour of the visible tiles among cols x rows from (col, row): grass,
     * path, spawn and exit gates, junctions. cameraX/Y are world units (7680 a tile).
     */
    public static void paintMap(Graphics g, int cameraX, int cameraY, int col, int row, int cols, int rows) {
        int ts = GameEngine.tileSize, sw = Gfx.screenWidth, sh = Gfx.screenHeight;
        int ox = cameraX * ts / 7680, oy = cameraY * ts / 7680;
        if (ox < 0 || oy < 0 || (col + cols) * ts - ox < sw || (row + rows) * ts - oy < sh) {
            g.setColor(0x203018);
            g.fillRect(0, 0, sw, sh);
        }
        int c1 = Math.min(col + cols, (ox + sw) / ts + 1), r1 = Math.min(row + rows, (oy + sh) / ts + 1);
        for (int r = Math.max(row, oy / ts); r < r1; r++) {
            for (int c = Math.max(col, ox / ts); c < c1; c++) {
                int x = c * ts - ox, y = r * ts - oy, k = ground[c][r];
                g.setColor(k == 0 && (c + r) % 2 == 1 ? 0x53A12F : GROUND[k]);
                g.fillRect(x, y, ts, ts);
                if (k == 0) {
                    continue;
                }
                // road edges where grass begins
                g.setColor(0x8A6A3A);
                if (c == 0 || ground[c - 1][r] == 0) {
                    g.fillRect(x, y, 2, ts);
                }
                if (c == ground.length - 1 || ground[c + 1][r] == 0) {
                    g.fillRect(x + ts - 2, y, 2, ts);
                }
                if (r == 0 || ground[c][r - 1] == 0) {
                    g.fillRect(x, y, ts, 2);
                }
                if (r == ground[c].length - 1 || ground[c][r + 1] == 0) {
                    g.fillRect(x, y + ts - 2, ts, 2);
                }
                if (k == 2 || k == 3) {
                    g.setColor(WHITE);
                    g.drawRect(x + 5, y + 5, ts - 11, ts - 11);
                }
            }
        }
    }

    /** The top bar (gold, health with a bar) and the wave tag. */
    public static void paintBars(Graphics g, int topTimer, int sideTimer) {
        int sw = Gfx.screenWidth, fh = Gfx.fontHeight(0), bh = fh + 6;
        int y = -topTimer * (bh + 1) / 500;
        g.setColor(PANEL);
        g.fillRect(0, y, sw, bh);
        g.setColor(GOLD);
        g.drawLine(0, y + bh, sw, y + bh);
        Gfx.drawText(g, 4, y + 3, Text.get(95) + " " + shownGold, 0, 20, 0, GOLD, 0);
        int max = Math.max(1, GameEngine.maxHealth), hx = sw / 2, hw = sw / 2 - 4;
        boolean red = damageFlash / 125 % 2 == 1 || (GameEngine.health * 4 <= max && frame < 2);
        g.setColor(0x401010);
        g.fillRect(hx, y + 3, hw, fh);
        g.setColor(red ? 0xE02020 : 0x30A030);
        g.fillRect(hx, y + 3, hw * Math.max(0, GameEngine.health) / max, fh);
        Gfx.drawText(g, hx + hw / 2, y + 3, Text.get(96) + " " + GameEngine.health + "/" + GameEngine.maxHealth, 0, 17, 1,
                red ? 0xFFFF40 : WHITE, 0);
        String s = Text.get(75) + " " + GameEngine.waves.currentWave;
        int ww = Gfx.textWidth(s, Gfx.font(0)) + 10;
        int wx = sw - ww + Math.max(topTimer, sideTimer) * (ww + 2) / 500;
        g.setColor(PANEL);
        g.fillRect(wx, bh + 2, ww + 4, bh);
        Gfx.drawText(g, wx + ww / 2, bh + 5, s, 0, 17, 0, WHITE, 0);
        if (damageFlash > 0) {
            int t = damageFlash / 500 + 1, sh = Gfx.screenHeight;
            g.setColor(0xFF0000);
            g.fillRect(0, 0, t, sh);
            g.fillRect(sw - t, 0, t, sh);
            g.fillRect(0, sh - t, sw, t);
        }
    }

    /**
     * The box about the selected unit (else the last one selected while it is still in the
     * level) above the soft keys: its kind and the price of its next step or its hit points.
     * offset 40 shows it whole, 0 or less hides it below the screen's bottom line.
     */
    public static void paintTargets(Graphics g, int offset, TowerManager towers) {
        Unit u = GameEngine.selectedUnit;
        if (u != null) {
            lastUnit = u;
        } else if (towers.world.units.contains(lastUnit)) {
            u = lastUnit;
        }
        if (u == null || offset <= 0) {
            return;
        }
        int sw = Gfx.screenWidth, fh = Gfx.fontHeight(0), bw = sw * 2 / 3, bh = 2 * fh + 10;
        int x = (sw - bw) / 2, y = Gfx.screenHeight - Gfx.fontHeight(1) - 6 - (bh + 4) * Math.min(offset, 40) / 40;
        g.setColor(PANEL);
        g.fillRoundRect(x, y, bw, bh, 8, 8);
        g.setColor(GOLD);
        g.drawRoundRect(x, y, bw, bh, 8, 8);
        boolean tower = u.type == 2;
        Gfx.drawText(g, x + 6, y + 4, Text.get(tower ? 109 + u.mode : 120), 0, 20, 0, WHITE, 0);
        if (tower && u.mode < 4) {
            int price = GameEngine.getLevelCost(u.mode - 2);
            Gfx.drawText(g, x + 6, y + 6 + fh, Text.get(114) + " " + price, 0, 20, 0, price > GameEngine.gold ? 0xFF7060 : GOLD, 0);
        } else {
            int max = u.type < 10 ? Math.max(u.hitPoints, LevelConfig.unitStats[u.type - 1][0]) : u.hitPoints;
            int w = bw / 2;
            g.setColor(0x401010);
            g.fillRect(x + 6, y + 6 + fh, w, fh - 2);
            g.setColor(0x30A030);
            g.fillRect(x + 6, y + 6 + fh, w * Math.max(0, u.hitPoints) / Math.max(1, max), fh - 2);
            Gfx.drawText(g, x + 12 + w, y + 6 + fh, "" + u.hitPoints, 0, 20, 0, WHITE, 0);
        }
    }
}
