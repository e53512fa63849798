package unnamed;

/**
 * A crate on the ground (sprite 118, icon 149 + kind - 1): kind 1 gold +25, 2 speed bonus,
 * 3 fire bonus, 4 health +5 (GameEngine applies it when a unit walks onto tile, the passable
 * Tile the constructor adds to the pool). A taken pickup is expired with timer 499: its vanish
 * animation runs while TowerManager.update counts timer down, then it leaves the world.
 * collected is not set by this game's rules (a taken pickup is marked expired).
 */
public final class Pickup extends Placeable {
    public int type, kind, spriteId, timer;
    public boolean collected, expired;
    public Tile tile;

    public Pickup(int x, int y, int z, byte type, UnitPool pool) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.type = type;
        kind = type;
        spriteId = 118;
        tile = new Tile(x, y, true);
        pool.tiles.addElement(tile);
    }
}
