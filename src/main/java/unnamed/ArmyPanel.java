package unnamed;

import hg.HG;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The panel that slides over the game: show(kind) opens it, GameEngine.update animates it
 * (state -1 sliding in while openness falls from 1000 to 0, 0 settled, 1 sliding out while
 * openness rises to 1000, then GameEngine clears panelOpen) and hands the soft keys to confirm
 * and cancel. openness 0 is the panel in place, 1000 a screen height below it; fade 1000 is a
 * clear backdrop, 0 the darkest.
 * <p>
 * Kinds: 1 tower place or tower (buys the next step for GameEngine.getLevelCost(mode - 2));
 * 2 level briefing; 3 phase won, with the tally of the level's kills so far per enemy category (the
 * level is won when no wave is left); 4 wave cleared; 5 capture the vehicle next to the steered
 * soldier; 10 defeat (OK restarts the level, Back goes to the main menu).
 */
public final class ArmyPanel {
    public static int state, openness, fade;
    public static int panelWidth, panelHeight, marginX, marginY, lineHeight, scrollPos;
    public static Font[] fonts = new Font[4];

    private static int kind;
    private static String title;
    /** Price of the step panel 1 offers. */
    private static int price;

    public static void reset() {
        for (int i = 0; i < 4; i++) {
            fonts[i] = Gfx.font(i);
        }
    }

    public static void show(int kind) {
        ArmyPanel.kind = kind;
        final int[] counters = GameEngine.battle.counters;
        int titleId;
        String body;
        switch (kind) {
            case 1: {
                final Unit unit = GameEngine.selectedUnit;
                // 111 tower place, 112 tower, 113 upgraded tower
                titleId = 109 + unit.mode;
                if (unit.mode < 4) {
                    price = GameEngine.getLevelCost(unit.mode - 2);
                    // 118 build, 119 upgrade; then the price and the gold there is
                    body = Text.get(116 + unit.mode) + "\n" + Text.get(114) + ": " + price + "\n" + Text.get(121) + ": " + GameEngine.gold;
                    if (GameEngine.gold < price) {
                        body += "\n" + Text.get(115);
                    }
                } else {
                    body = Text.get(116);
                }
                break;
            }
            case 2: {
                titleId = 100;
                body = Text.get(85 + GameEngine.level - 1) + "\n" + Text.get(101);
                break;
            }
            case 3: {
                titleId = GameEngine.waves.remaining() > 0 ? 102 : 117;
                body = Text.get(103);
                final ArmyStats army = new ArmyStats();
                for (int i = 0; i < 5; i++) {
                    army.pending[i] = counters[i];
                }
                GameEngine.army = army;
                GameEngine.armyActive = true;
                break;
            }
            case 4: {
                titleId = 105;
                body = Text.get(106);
                break;
            }
            case 5: {
                titleId = 107;
                body = Text.get(108);
                break;
            }
            default: {
                titleId = 109;
                body = Text.get(110);
                break;
            }
        }
        title = Text.get(titleId);
        GameEngine.panelText.setText(body, fonts[1]);
        GameEngine.panelOpen = true;
        state = -1;
        openness = 1000;
        fade = 1000;
    }

    public static void confirm() {
        switch (kind) {
            case 1: {
                final Unit unit = GameEngine.selectedUnit;
                if (unit.mode < 4) {
                    if (GameEngine.gold >= price) {
                        GameEngine.gold -= price;
                        unit.variant++;
                        unit.applyType((byte) unit.type);
                    } else {
                        // nothing is bought; the banner says why
                        GameEngine.bannerQueue.addElement(new Integer(115));
                    }
                }
                break;
            }
            case 3: {
                if (GameEngine.waves.remaining() > 0) {
                    GameEngine.armyActive = false;
                } else {
                    winLevel();
                }
                break;
            }
            case 5: {
                capture();
                break;
            }
            case 10: {
                GameEngine.handleMenuCommand(2);
                return;
            }
        }
        close();
    }

    public static void cancel() {
        if (kind == 10) {
            GameEngine.handleMenuCommand(11);
        } else if (kind == 3) {
            confirm();
        } else {
            close();
        }
    }

    private static void close() {
        state = 1;
        openness = 10;
    }

    /**
     * The last phase is won: the tally is finished at once, its total becomes the level's score
     * when higher, the next level opens, the saved game is dropped and the level select shows.
     */
    private static void winLevel() {
        final ArmyStats army = GameEngine.army;
        for (int i = 0; i < 5; i++) {
            final int value = army.pending[i] * LevelConfig.unitStats[WaveManager.slotTypes[i] - 1][2];
            army.counts[i] += army.pending[i];
            army.value[i] += value;
            army.total += value;
            army.pending[i] = 0;
        }
        army.finished = true;
        final int level = GameEngine.level;
        if (army.total > GameEngine.levelScores[level]) {
            GameEngine.levelScores[level] = army.total;
        }
        if (level < 10) {
            GameEngine.levelOpen[level + 1] = 1;
        }
        SaveManager.saveHighscores();
        SaveManager.available = 0;
        SaveManager.saveAvailable();
        GameEngine.armyActive = false;
        HG.setState(0);
    }

    /**
     * The vehicle next to the steered soldier leaves the enemy side (lists, draw list, body, any
     * junction it held) and the soldier rides it: type 12 for jeeps and tanks (drive left and
     * right), 22 for heavier types (up and down), with the crew (enemy type - 2 men) as escort.
     */
    private static void capture() {
        final Unit unit = GameEngine.selectedUnit;
        final Enemy en = unit.captureTarget();
        // the vehicle may have driven off since the capture key was offered
        if (en == null) {
            return;
        }
        final SpawnManager battle = GameEngine.battle;
        battle.world.enemies.removeElement(en);
        battle.world.placeables.removeElement(en);
        battle.manager.release(en.poolSlot);
        for (int i = 0; i < battle.objects.size(); i++) {
            final Gate gate = (Gate) battle.objects.elementAt(i);
            if (gate.isOccupied() && gate.occupant() == en) {
                gate.setOccupant(en, false);
            }
        }
        if (GameEngine.hoveredEnemy == en) {
            GameEngine.hoveredEnemy = null;
        }
        unit.x = en.x;
        unit.y = en.y;
        unit.position.setXY(en.x, en.y);
        battle.world.placeables.removeElement(unit);
        SpriteManager.insertSorted(battle.world.placeables, unit);
        unit.escort = new Escort(en.x, en.y, en.type - 2);
        unit.applyType((byte) (en.type <= 4 ? 12 : 22));
        EffectPlayer.play(unit.type);
    }

    public static void paint(Graphics g) {
        // the backdrop darkens while the panel is in (fade below 1000)
        if (fade < 1000) {
            Gfx.paintOverlay(g);
        }
        final int x = marginX;
        final int y = (Gfx.screenHeight - panelHeight) / 2 + openness * Gfx.screenHeight / 1000;
        Gfx.drawFrame(g, x, y, panelWidth, panelHeight, 135, 60, Gfx.color(25));
        Gfx.drawText(g, Gfx.screenWidth / 2, y + marginY / 2, title, 2, 17, 2, 0xFFFFFF, 0x330000);
        GameEngine.panelText.paint(g, x + 4, y + 2 * marginY, 20);
        if (kind == 3) {
            // kills and their value per category, then the total
            final ArmyStats army = GameEngine.army;
            int rowY = y + panelHeight - marginY - 6 * lineHeight;
            for (int i = 0; i <= 5; i++) {
                final String name = Text.get(i < 5 ? 188 + i : 122);
                final int value = i < 5 ? army.value[i] : army.total;
                Gfx.drawText(g, x + 8, rowY, name, 1, 20, 1, 0xFFFFFF, 0);
                if (i < 5) {
                    Gfx.drawText(g, x + panelWidth * 3 / 5, rowY, String.valueOf(army.counts[i]), 1, 24, 1, 0xFFFFFF, 0);
                }
                Gfx.drawText(g, x + panelWidth - 8, rowY, String.valueOf(value), 1, 24, 1, 0xFFFFFF, 0);
                rowY += lineHeight;
            }
        }
    }
}
