package unnamed;

/**
 * A gate on the enemies' road, made by SpawnManager.loadMapObjects from a map tile. The x, y it gets
 * are the tile's corner plus a quarter tile, so tileX = col = x / 7680 and tileY = row = y / 7680.
 * Kinds: 1 spawn gate of entrance `variant` (0..6, tiles 40..46; linkX/linkY, the step onto the road,
 * are set by SpawnManager), 2 junction (tiles 52..65; `variant` indexes exits, the steps an enemy may
 * take when it crosses the tile's centre), 3 exit (tile 48). A junction is held by at most one enemy
 * (vehicles of types 3 and 7 take it before they drive in; GameEngine frees it when an enemy passes or
 * the holder's group dies).
 */
public final class Gate {
    /**
     * The 14 non-empty sets of steps (dx, dy): 0 up, 1 down, 2 left, 3 right, 4 up+down, 5 up+left,
     * 6 up+right, 7 down+left, 8 down+right, 9 left+right, 10 up+down+left, 11 up+down+right,
     * 12 up+left+right, 13 down+left+right.
     */
    public static int[][][] exits;
    public int tileX, tileY, col, row;
    public int kind, variant;
    public int linkX, linkY;
    private Enemy holder;

    static {
        final int[] up = {0, -1};
        final int[] down = {0, 1};
        final int[] left = {-1, 0};
        final int[] right = {1, 0};
        exits = new int[][][] {
            {up}, {down}, {left}, {right},
            {up, down}, {up, left}, {up, right}, {down, left}, {down, right}, {left, right},
            {up, down, left}, {up, down, right}, {up, left, right}, {down, left, right}
        };
    }

    public Gate(int x, int y, int kind, int variant) {
        this.tileX = this.col = x / 7680;
        this.tileY = this.row = y / 7680;
        this.kind = kind;
        this.variant = variant;
    }

    public boolean isOccupied() {
        return holder != null;
    }

    public Enemy occupant() {
        return holder;
    }

    /**
     * on true: the gate is held by enemy; on false: the gate is free again, whoever asks.
     */
    public void setOccupant(Enemy enemy, boolean on) {
        holder = on ? enemy : null;
    }
}
