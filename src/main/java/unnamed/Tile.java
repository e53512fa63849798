package unnamed;

/**
 * A body on the tile grid, kept in a UnitPool: an obstacle, a pickup's place or a vehicle.
 * Units also use one as the probe point that UnitPool.tileIndex looks up.
 */
public final class Tile {
    public int x, y;
    public boolean passable;

    public Tile(int x, int y, boolean passable) {
        this.x = x;
        this.y = y;
        this.passable = passable;
    }

    public void setXY(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void translate(int dx, int dy) {
        x += dx;
        y += dy;
    }
}
