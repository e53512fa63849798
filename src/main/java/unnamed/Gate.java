package unnamed;

// SKELETON: bodies to be written
public final class Gate {
    public static int[][][] exits = new int[14][][];
    public int tileX, tileY, col, row;
    public int kind, variant;
    public int linkX, linkY;

    public Gate(int x, int y, int kind, int variant) { }
    public boolean isOccupied() { return false; }
    public Enemy occupant() { return null; }
    public void setOccupant(Enemy enemy, boolean on) { }
}
