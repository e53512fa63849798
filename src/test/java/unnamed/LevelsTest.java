/*
 * Checks how levels load and the world rules they follow, without the frame thread. The data is
 * booted once for the class, and the tests then call GameEngine, SpawnManager, TileGrid and
 * SaveManager directly, reading their static fields. The first test loads each level through
 * Harness.level and checks the result against the raw level file. The second builds a tiny
 * hand-made map to pin down gate linking. The third writes open levels to the record store, reads
 * them back through loader 0 and walks the level select with onKeyPressed and single frames.
 * Static engine state is shared by all three tests.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Loading levels the way loader 2 does, and the rules of the world they are built from.
 */
public class LevelsTest {
    /**
     * Runs once per class, so every test works on the same booted engine and its static fields.
     */
    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
    }

    @Test
    public void everyLevelLoadsItsFileIntoMapGridGatesAndUnits() throws Exception {
        // All ten levels load one after another into the same static engine, and each pass checks
        // what the newest load put into battle, tileGrid and sprites.
        for (int level = 1; level <= 10; level++) {
            Harness.level(level);
            String at = "level " + level;
            assertEquals(at, 1, HG.getState());
            // The level number is padded to two digits: level 3 reads /td_map_03.tdm and level 10
            // reads /td_map_10.tdm.
            byte[] file = read("/td_map_" + (level < 10 ? "0" : "") + level + ".tdm");
            TileMap map = GameEngine.battle.map;
            // The file starts with width and height, and tiles follow row by row from index 2:
            // with width 12, column 3 of row 1 is byte 2 + 12 + 3 = 17.
            int w = file[0], h = file[1], gates = 0, units = 0;
            assertEquals(at, w, map.width);
            assertEquals(at, h, map.height);
            assertEquals(at, w, GameEngine.tileGrid.columnCount);
            assertEquals(at, h, GameEngine.tileGrid.rowCount);
            for (int row = 0; row < h; row++) {
                for (int col = 0; col < w; col++) {
                    // the file holds rows, the map [column][row]
                    int t = file[2 + row * w + col];
                    assertEquals(at, t, map.getTile(col, row));
                    // One gate object is expected per tile in 40..46, 48 or 52..65, and one unit
                    // per tile 8 or 9.
                    gates += t >= 40 && t <= 46 || t == 48 || t >= 52 && t <= 65 ? 1 : 0;
                    units += t == 8 || t == 9 ? 1 : 0;
                }
            }
            // The gate count matches battle.objects exactly, so right after loading that list
            // holds only gates, cast to Gate below.
            assertEquals(at, gates, GameEngine.battle.objects.size());
            for (int i = 0; i < gates; i++) {
                Gate g = (Gate) GameEngine.battle.objects.elementAt(i);
                int t = map.getTile(g.col, g.row);
                String gate = at + " gate " + g.col + "," + g.row;
                // Kind 1 takes its variant from tile minus 40 and links one step in one of four
                // directions onto a tile 32. Kind 2 takes tile minus 52 as an index into
                // Gate.exits.
                if (g.kind == 1) {
                    assertEquals(gate, t - 40, g.variant);
                    assertEquals(gate, 1, Math.abs(g.linkX) + Math.abs(g.linkY));
                    assertEquals(gate, 32, map.getTile(g.col + g.linkX, g.row + g.linkY));
                } else if (g.kind == 2) {
                    assertEquals(gate, t - 52, g.variant);
                    // every exit of the variant leads on along the road
                    for (int[] e : Gate.exits[g.variant]) {
                        assertTrue(gate, isRoad(map, g.col + e[0], g.row + e[1]));
                    }
                } else {
                    assertEquals(gate, 3, g.kind);
                    assertEquals(gate, 48, t);
                    // A kind-3 gate must stand on the outer border: column 0 or w - 1, or row 0 or
                    // h - 1.
                    assertTrue(gate, g.col == 0 || g.row == 0 || g.col == w - 1 || g.row == h - 1);
                }
            }
            assertEquals(at, units, GameEngine.sprites.units.size());
            int steered = 0;
            for (int i = 0; i < units; i++) {
                // Exactly one unit per level starts in mode 5, the mode LevelSelectTest finds on
                // the unit the player steers.
                steered += ((Unit) GameEngine.sprites.units.elementAt(i)).mode == 5 ? 1 : 0;
            }
            assertEquals(at, 1, steered);
        }
    }

    static boolean isRoad(TileMap map, int col, int row) {
        // Off-map cells count as not road, so an exit pointing past the edge fails the assertion
        // instead of throwing.
        if (col < 0 || row < 0 || col >= map.width || row >= map.height) {
            return false;
        }
        int t = map.getTile(col, row);
        return t == 32 || t >= 40 && t <= 46 || t == 48 || t >= 52 && t <= 65;
    }

    static byte[] read(String resource) throws Exception {
        try (InputStream in = LevelsTest.class.getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies the resource one byte at a time until read returns -1, and the try block
            // closes the stream.
            for (int b; (b = in.read()) >= 0; ) {
                out.write(b);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void spawnGatesLinkToTheFirstPathNeighbourLeftRightUpDown() {
        // Rows of the 4x3 test map; the loop below transposes them into tiles[column][row]: for i
        // = 6, tiles[2][1] = rows[1][2] = 58.
        int[][] rows = {{32, 40, 32, 48}, {0, 32, 58, 41}, {42, 32, 16, 32}};
        TileMap map = new TileMap();
        map.width = 4;
        map.height = 3;
        map.tiles = new byte[4][3];
        for (int i = 0; i < 12; i++) {
            map.tiles[i % 4][i / 4] = (byte) rows[i / 4][i % 4];
        }
        StringBuilder gates = new StringBuilder();
        // Only the map matters here. The expected string shows the gates come out in row-major
        // order, with variants 40 → 0, 41 → 1, 42 → 2, 58 → 6 and tile 48 as kind 3.
        for (Object o : new SpawnManager(map, null, null, 100).objects) {
            Gate g = (Gate) o;
            gates.append(g.col + "," + g.row + " kind " + g.kind + "/" + g.variant + " link " + g.linkX + "," + g.linkY + "; ");
        }
        // (1,0): left wins over right and down; (3,1) on the right edge: a junction (left) or an
        // exit (up) is no link, the path below is; (0,2) in the corner: only right is left
        assertEquals("1,0 kind 1/0 link -1,0; 3,0 kind 3/0 link 0,0; 2,1 kind 2/6 link 0,0; "
                + "3,1 kind 1/1 link 0,1; 0,2 kind 1/2 link 1,0; ", gates.toString());
        // the overlay layer holds the obstacle, not the road
        TileGrid grid = new TileGrid(map);
        // tileAt takes column then row: (2,2) is the 16 in the bottom row, while (1,1) is road 32
        // and (2,1) the kind-2 gate 58, both empty (-1).
        assertEquals(16, grid.tileAt(2, 2));
        assertEquals(-1, grid.tileAt(1, 1));
        assertEquals(-1, grid.tileAt(2, 1));
    }

    @Test
    public void openLevelsComeFromTheRecordAndStartOverASavedGameOnlyAfterAsking() throws Exception {
        // Opens level 3, marks a saved game and writes both, so loader 0 must bring levelOpen back
        // from the record. Level 2 stays locked because only level 3 was set.
        GameEngine.levelOpen[3] = 1;
        SaveManager.available = 1;
        SaveManager.saveAvailable();
        // loader 0 reads the open levels back
        GameEngine.initState(0);
        assertEquals(1, GameEngine.levelOpen[3]);
        assertEquals(0, GameEngine.levelOpen[2]);

        // Command 3 opens the level select, state 0 with no menu.
        GameEngine.handleMenuCommand(3);
        assertEquals(0, HG.getState());
        for (int level = 2; level <= 3; level++) {
            // The strip is settled before each key, since keys count only once it is near its box.
            // In onKeyPressed's codes, 4 steps one box on (1 → 2 → 3) and 6 starts the chosen
            // level.
            settle();
            GameEngine.onKeyPressed(4);
        }
        settle();
        GameEngine.onKeyPressed(6);
        // a saved game is there: menu 15 asks, its Yes (command 2) fades to loader 2
        assertEquals(15, HG.getActiveMenu().stateIndex);
        assertEquals(3, GameEngine.level);
        // Nothing is queued while the dialog is open. HG.handleCommand(2, 0) is its Yes, and only
        // then is the fade to loader 2 pending.
        assertEquals(-1, pendingTarget());
        HG.handleCommand(2, 0);
        assertEquals(0x2002, pendingTarget());
    }

    /** Runs the level select until the strip stands on the chosen box. */
    static void settle() {
        // One frame always runs first, so a key pressed just before is handled even if the strip
        // already stood still. At most 100 more 100 ms frames follow before the check.
        Harness.frames(1);
        for (int i = 0; i < 100 && CommandPanel.scrollX != GameEngine.targetViewX; i++) {
            Harness.frames(1);
        }
        assertEquals(GameEngine.targetViewX, CommandPanel.scrollX);
    }

    /** The fade HG will play next (-1 none). */
    static int pendingTarget() throws Exception {
        return staticInt(HG.class, "pendingTarget");
    }

    /** The kind of panel ArmyPanel shows. */
    static int panelKind() throws Exception {
        return staticInt(ArmyPanel.class, "kind");
    }

    private static int staticInt(Class<?> c, String name) throws Exception {
        // Reads a private static int by reflection; getInt(null) works only because the field is
        // static, and a renamed field throws NoSuchFieldException.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(null);
    }
}
