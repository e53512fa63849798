package unnamed;

import java.util.Vector;

// SKELETON: bodies to be written
public final class UnitPool {
    public static int capacity = 1024;
    public Vector tiles = new Vector();

    public UnitPool(TileGrid grid, boolean forUnits, boolean unused) { }
    public int tileIndex(Tile point) { return -1; }
    public int allocate(Enemy enemy) { return -1; }
    public void release(int slot) { }
    public int gateAt(Tile body, int vx, int vy) { return -1; }
    public void removeGate(Tile body) { }
    public void remove(Tile tile) { }
}
