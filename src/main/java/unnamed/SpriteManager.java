package unnamed;

import java.util.Vector;

// SKELETON: bodies to be written
public final class SpriteManager {
    public Vector placeables = new Vector();
    public Vector enemies = new Vector();
    public Vector units = new Vector();
    public Vector pickups = new Vector();
    public Vector tracks = new Vector();
    public Vector effects = new Vector();

    public SpriteManager(TileMap map, UnitPool pool, boolean loadPhase) { }
    public static int distanceSq(Placeable p) { return 0; }
    public static void insertSorted(Vector list, Placeable p) { list.addElement(p); }
    public void add(Track track) { }
    public void addEnemy(Enemy enemy) { }
    public void addUnit(Unit unit) { }
    public void addPickup(Pickup pickup) { }
    public void reorder(Enemy enemy, boolean up) { }
}
