package unnamed;

// SKELETON: bodies to be written
public final class TileGrid {
    public static int[] tileIds = new int[16];
    public int columnCount, rowCount;

    public TileGrid(TileMap map) { }
    public int columns() { return columnCount; }
    public int rows() { return rowCount; }
    public byte tileAt(int col, int row) { return -1; }
}
