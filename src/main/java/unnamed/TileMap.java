/*
 * Loads a level's tile grid from a bundled resource and answers tile lookups. It also holds static
 * helpers that fill, lay out and paint menus by content type, menu type and state index. Layout
 * sets each menu's padding, bottom margin, viewTop and footerHeight from screen and sprite sizes.
 * paintItem then draws the title, frame and header before the menu's own items. States 7, 8 and 10
 * reserve the height of sprite 0 at the top in both layout and painting.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public class TileMap {
    /**
     * Indexed as [column][row], so getTile takes x before y.
     */
    public byte[][] tiles;
    public byte width, height;


    public final byte getTile(int x, int y) {
        // No bounds check is made, so an index outside width or height throws
        // ArrayIndexOutOfBoundsException.
        return this.tiles[x][y];
    }


    public TileMap(int level) {
        loadMap(level);
    }

    /**
     * Leaves tiles null and both sizes at 0.
     */
    public TileMap() {
    }


    private void loadMap(int level) {
        // Builds a two-digit name for levels 0 to 99, so level 7 gives "07" and the resource
        // /td_map_07.tdm.
        String name = level / 10 + "" + level % 10;
        try {
            DataInputStream reader = new DataInputStream(MathUtil.openResource("/td_map_" + name + ".tdm"));

            // File layout is a width byte, a height byte, then width * height tile bytes, one row
            // at a time.
            width = reader.readByte();
            height = reader.readByte();
            tiles = new byte[width][height];

            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    tiles[col][row] = reader.readByte();
                }
            }
            reader.close();
        } catch (IOException ex) {
            // The exception is printed and not rethrown, so the constructor returns normally.
            ex.printStackTrace();
        }

    }

    public static void setupMenu(Menu menu, int contentType) {
        MenuFactory.init(menu);

        switch (contentType) {
            case 6: {
                // Slots 0, 1 and 3 are set here; slot 2 is not.
                menu.setItem(new TextItem("(c) 2010"), 0);
                menu.setItem(new TextItem(Text.get(58)), 1);
                // MIDlet-Version is the standard JAD or manifest attribute, read with the MIDlet's
                // getAppProperty.
                menu.setItem(new TextItem(HG.instance.getAppProperty("MIDlet-Version")), 3);
            }
            break;

            case 7: {
                // Any sound state other than 0 is changed to 1.
                if (Sound.getState() != 0)
                    Sound.setState(1);

                // When available is 0, item 0 is removed and the method returns at once.
                if (SaveManager.available == 0) {
                    menu.removeItem(0);
                    return;
                }
            }
            break;
            case 12: {
                HG.backupOptions();

                // check for highscores
                boolean hasScore = false;
                // Checks levelScores[1..10]. If none is above zero, the last item is disabled, so
                // that item must be a CommandButton or the cast throws.
                for (int i = 0; i < 10; i++)
                    if (GameEngine.levelScores[i + 1] > 0) {
                        hasScore = true;
                    }

                if (!hasScore) {
                    CommandButton cb = (CommandButton) menu.getItem(menu.getItemCount() - 1);
                    cb.setEnabled(false);
                }
            }
            break;
        }
    }
    static private boolean isSpecialState(Menu menu) {
        return ((menu.stateIndex
                == 7)
                || (menu.stateIndex
                == 10)
                || (menu.stateIndex == 8));
    }

    public static void layoutItem(Menu menu) {
        switch (menu.menuType) {
            // Types 3 and 4 reserve a quarter of the screen height above and below the items. Type
            // 3 also sets the menu's enabled flag to false, and type 4 moves the top down by the
            // header sprite height.
            case 3: {
                menu.padding = 20;
                menu.bottomMargin = 20;
                menu.viewTop = menu.footerHeight = Gfx.screenHeight / 4;
                menu.enabled = false;
            }
            break;

            case 4: {
                menu.padding = 20;
                menu.bottomMargin = 20;
                menu.viewTop = menu.footerHeight = Gfx.screenHeight / 4;
                menu.viewTop += Gfx.spriteHeight(0);
            }
            break;

            case 5: {
                menu.padding = 24;
                menu.bottomMargin = 24;

                // The top leaves room for a title line plus 24, and the footer for sprite 11 plus
                // 24.
                menu.viewTop = Gfx.fontHeight(2) + 24;
                menu.footerHeight = Gfx.spriteHeight(11) + 24;

                if (isSpecialState(menu))
                    menu.viewTop += Gfx.spriteHeight(0);
            }
            break;
            default: {
                int gap = 0;
                int gapCount = 0;

                menu.padding = 24;
                menu.bottomMargin = 24;

                if (menu.getTitle() != null) {
                    // With no title, the items start 4 from the top.
                    menu.viewTop = Gfx.fontHeight(2) + 4;
                } else {
                    menu.viewTop = 4;
                }

                if (isSpecialState(menu))
                    menu.viewTop += Gfx.spriteHeight(0);

                // Adds button-height gaps until the area nearly reaches Gfx.screenHeight - 80 - one
                // button, but never fewer than 3. For example, height 320, button 30 and marginTop
                // 20 give gap 210 after 7 steps.
                while ((((menu.viewTop + gap) < (Gfx.screenHeight - 80 - Gfx.spriteHeight(1))) || (gapCount < 3))) {
                    gap += Gfx.spriteHeight(1);
                    gapCount++;
                }

                // Continuing the example, footerHeight = 320 - (20 + 210) - 4 = 86.
                menu.footerHeight = Gfx.screenHeight - (menu.viewTop + gap) - 4;
            }
            break;
        }
    }

    public static void paintItem(Graphics g, Menu menu) {
        String title = menu.getTitle();
        int titleOfs = 0;

        // In the special states the title moves down by the header sprite height.
        if (isSpecialState(menu))
            titleOfs = Gfx.spriteHeight(0);

        if (title != null) {
            menu.drawTitle(g, 0, titleOfs, Gfx.screenWidth, Gfx.fontHeight(2) + 10, 2, 1, Gfx.color(10), Gfx.color(11));
        }

        switch (menu.menuType) {
            // Type 4 draws the header, then falls through to draw the type 3 frame.
            case 4:
                Gfx.drawHeader(g, Gfx.screenWidth / 2, 0, 0);
                // fall through
            case 3: {
                // The frame is inset by a third of sprite 135 on each side, so with a 30-wide
                // sprite it starts 10 in and is 20 narrower.
                Gfx.drawFrame(g,
                        menu.viewportLeft + (Gfx.spriteWidth(135) / 3),
                        menu.viewportTop + (Gfx.spriteHeight(135) / 3),
                        menu.viewportWidth - ((Gfx.spriteWidth(135) << 1) / 3),
                        menu.viewportHeight - ((Gfx.spriteHeight(135) << 1) / 3),
                        135, 60,
                        Gfx.color(25));
            }
            break;

            case 5: {
                Gfx.drawFrame(g,
                        menu.viewportLeft + (Gfx.spriteWidth(135) / 3),
                        menu.viewportTop + (Gfx.spriteHeight(135) / 3),
                        menu.viewportWidth - ((Gfx.spriteWidth(135) << 1) / 3),
                        menu.viewportHeight - ((Gfx.spriteHeight(135) << 1) / 3),
                        135, 60,
                        Gfx.color(25));

                if (isSpecialState(menu))
                    Gfx.drawHeader(g, Gfx.screenWidth / 2, 0, 0);
            }
            break;

            default: {
                if (isSpecialState(menu))
                    Gfx.drawHeader(g, Gfx.screenWidth / 2, 0, 0);
            }
            break;
        }

        // Items are painted last, on top of the frame and header.
        menu.paint(g);
    }
}
