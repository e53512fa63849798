package unnamed;

/**
 * A body on the tile grid, kept in a UnitPool: an obstacle, a pickup's place or a vehicle.
 * Units also use one as the probe point that UnitPool.tileIndex looks up.
 */
public final class Tile {
    public int x, y;
    public boolean solid;

    public Tile(int x, int y, boolean solid) {
        this.x = x;
        this.y = y;
        this.solid = solid;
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
