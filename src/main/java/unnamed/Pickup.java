package unnamed;

// SKELETON: bodies to be written
public final class Pickup extends Placeable {
    public int type, kind, spriteId, timer;
    public boolean collected, expired;
    public Tile owner;

    public Pickup(int x, int y, int z, byte type, UnitPool pool) { }
}
