package unnamed;

/**
 * The overlay layer of a level map: the codes GameEngine.paint draws above the ground and the
 * enemies. The map's tile codes (one byte a tile in /td_map_NN.tdm):
 * <pre>
 *   0        grass (free ground)
 *   1..4     a pickup on grass: 1 gold +25, 2 speed bonus, 3 fire bonus, 4 health +5
 *   8        a tower place on grass (Unit type 2, mode 2)
 *   9        the unit the player steers (Unit type 1, mode 5) on grass
 *   16..31   obstacles on grass (rocks, trees, walls, water): block the player's units;
 *            drawn with sprite 40, frame tileIds[code - 16]
 *   32       path: the road the enemies walk
 *   33..35, 37..39  decorations on grass (sprite 41), no blocking
 *   40..46   spawn gate of entrance 0..6 (on the map edge, beside a 32 tile it is linked to)
 *   48       exit gate (on the map edge, at the end of a road)
 *   52..65   junction gate, variant code - 52 indexes Gate.exits: 0 up, 1 down, 2 left, 3 right,
 *            4 up+down, 5 up+left, 6 up+right, 7 down+left, 8 down+right, 9 left+right,
 *            10 up+down+left, 11 up+down+right, 12 up+left+right, 13 down+left+right
 *   68, 72, 76, 80, 84  overlay pieces on grass, no blocking
 * </pre>
 * Gates, 32 and the junction codes are path ground. tileAt gives the overlay codes (16..31,
 * 33..35, 37..39, 64, 68, 72, 76, 80, 84) and -1 for every other tile.
 */
public final class TileGrid {
    public static int[] tileIds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
    public int columnCount, rowCount;
    private final byte[][] overlay;

    public TileGrid(TileMap map) {
        columnCount = map.width;
        rowCount = map.height;
        overlay = new byte[columnCount][rowCount];
        for (int col = 0; col < columnCount; col++) {
            for (int row = 0; row < rowCount; row++) {
                int t = map.getTile(col, row);
                boolean drawn = (t >= 16 && t <= 39 && t != 32 && t != 36)
                        || t == 64 || t == 68 || t == 72 || t == 76 || t == 80 || t == 84;
                overlay[col][row] = (byte) (drawn ? t : -1);
            }
        }
    }

    public int columns() {
        return columnCount;
    }

    public int rows() {
        return rowCount;
    }

    public byte tileAt(int col, int row) {
        return overlay[col][row];
    }
}
