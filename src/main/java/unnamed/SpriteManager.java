package unnamed;

import java.util.Vector;

/**
 * The game objects of a level. placeables is the draw list, kept sorted by depthKey
 * ascending: enemies (z 0) come first and are drawn under the overlay layer, everything with
 * z >= 7680 after it, each part in y order. The other lists hold the objects by kind. Unless a
 * saved game is being loaded, the constructor builds the map's units (code 8 tower place,
 * 9 steered unit) and pickups (codes 1..4) at their tile centres.
 */
public final class SpriteManager {
    public Vector placeables = new Vector();
    public Vector enemies = new Vector();
    public Vector units = new Vector();
    public Vector pickups = new Vector();
    public Vector tracks = new Vector();
    public Vector effects = new Vector();

    public SpriteManager(TileMap map, UnitPool pool, boolean loadPhase) {
        for (int row = 0; !loadPhase && row < map.height; row++) {
            for (int col = 0; col < map.width; col++) {
                int t = map.getTile(col, row);
                int x = col * 7680 + 3840;
                int y = row * 7680 + 3840;
                if (t == 8 || t == 9) {
                    // the Unit constructor adds the quarter tile (1920) back to y
                    addUnit(new Unit(x, y - 1920, 7680, (byte) (t == 8 ? 2 : 1), placeables, (byte) 0, (byte) 0, pool));
                } else if (t >= 1 && t <= 4) {
                    addPickup(new Pickup(x, y, 7680, (byte) t, pool));
                }
            }
        }
    }

    /** The draw order key: height first, then y. */
    public static int depthKey(Placeable p) {
        return p.z * 100 + p.y / 100;
    }

    /** Inserts p after every element whose key is not larger than its own. */
    public static void insertSorted(Vector list, Placeable p) {
        int key = depthKey(p);
        int i = list.size();
        while (i > 0 && depthKey((Placeable) list.elementAt(i - 1)) > key) {
            i--;
        }
        list.insertElementAt(p, i);
    }

    public void add(Track track) {
        tracks.addElement(track);
        insertSorted(placeables, track);
    }

    public void addEnemy(Enemy enemy) {
        enemies.addElement(enemy);
    }

    public void addUnit(Unit unit) {
        units.addElement(unit);
    }

    public void addPickup(Pickup pickup) {
        pickups.addElement(pickup);
        insertSorted(placeables, pickup);
    }

    /** Moves the enemy towards the front (up) or the back of the draw list until it is in order. */
    public void reorder(Enemy enemy, boolean up) {
        int i = placeables.indexOf(enemy);
        int key = depthKey(enemy);
        int step = up ? -1 : 1;
        while (i + step >= 0 && i + step < placeables.size()) {
            int other = depthKey((Placeable) placeables.elementAt(i + step));
            if (up ? other <= key : other >= key) {
                break;
            }
            placeables.setElementAt(placeables.elementAt(i + step), i);
            i += step;
        }
        placeables.setElementAt(enemy, i);
    }
}
