package unnamed;

import java.util.Vector;

/**
 * Bodies on the tile grid. The player's pool (forUnits true) holds a blocking Tile (passable
 * false) at the centre of every obstacle cell (codes 16..31) and the passable Tiles (passable true)
 * that the Pickup constructor adds for its pickup; a unit probes it with tileIndex. The enemies'
 * pool starts empty: allocate gives a vehicle a body in a slot that stays its own until release
 * or removeBody stores null there; free slots are reused.
 */
public final class UnitPool {
    /** What tileIndex answers for a point outside the map. */
    public static int capacity = 1024;
    public Vector tiles = new Vector();
    private final int cols, rows;

    public UnitPool(TileGrid grid, boolean forUnits, boolean unused) {
        cols = grid.columns();
        rows = grid.rows();
        for (int row = 0; forUnits && row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int t = grid.tileAt(col, row);
                if (t >= 16 && t < 32) {
                    tiles.addElement(new Tile(col * 7680 + 3840, row * 7680 + 3840, false));
                }
            }
        }
    }

    /**
     * capacity when the point is outside the map, else the index of the first body in the
     * point's cell, else -1 (free ground).
     */
    public int tileIndex(Tile point) {
        if (point.x < 0 || point.y < 0 || point.x / 7680 >= cols || point.y / 7680 >= rows) {
            return capacity;
        }
        return find(null, point.x / 7680, point.y / 7680);
    }

    public int allocate(Enemy enemy) {
        enemy.body = new Tile(enemy.x, enemy.y, true);
        // a loop, not indexOf(null): CLDC's Vector calls equals on the argument
        int slot = 0;
        while (slot < tiles.size() && tiles.elementAt(slot) != null) {
            slot++;
        }
        if (slot == tiles.size()) {
            tiles.addElement(enemy.body);
        } else {
            tiles.setElementAt(enemy.body, slot);
        }
        return slot;
    }

    public void release(int slot) {
        if (slot >= 0 && slot < tiles.size()) {
            tiles.setElementAt(null, slot);
        }
    }

    /**
     * The slot of another body in the cell one tile ahead of body in the direction
     * (sign vx, sign vy), else -1.
     */
    public int bodyAhead(Tile body, int vx, int vy) {
        return find(body, cell(body.x) + (vx > 0 ? 1 : vx < 0 ? -1 : 0),
                cell(body.y) + (vy > 0 ? 1 : vy < 0 ? -1 : 0));
    }

    public void removeBody(Tile body) {
        release(tiles.indexOf(body));
    }

    public void remove(Tile tile) {
        tiles.removeElement(tile);
    }

    /** Cell of a world coordinate, rounding down also left of and above the map. */
    private static int cell(int v) {
        return v >= 0 ? v / 7680 : (v + 1) / 7680 - 1;
    }

    private int find(Tile except, int col, int row) {
        for (int i = 0; i < tiles.size(); i++) {
            Tile t = (Tile) tiles.elementAt(i);
            if (t != null && t != except && cell(t.x) == col && cell(t.y) == row) {
                return i;
            }
        }
        return -1;
    }
}
