package unnamed;

import java.util.Vector;

/**
 * A unit of the player's side: the steered soldier (type 1, mode 5), a tower place or tower
 * (type 2; mode 2 empty place, 3 built, 4 upgraded) or a captured vehicle (types 10..12 drive
 * left and right, 20..22 up and down; 12 and 22 carry the soldier as rider, mode 5).
 * <p>
 * (x, y) is the point the unit stands on; its sprite is drawn with its bottom there. The
 * constructor gets y a quarter of z above that point (the point is y + z / 4), the way
 * SaveManager.loadGame passes it. position is the probe that GameEngine moves over the UnitPool
 * terrain; it stays on the point. Units move in TowerManager.update: step only sets the velocity.
 * <p>
 * Saved fields: variant is the number of steps bought on a tower place (mode = 2 + variant),
 * kills the number of enemies this unit has finished (rank follows from it), weaponType the
 * frame of its shot (the tower's step; 0 for soldiers and vehicles); roboType is kept as given.
 */
public final class Unit extends Placeable {
    /** Speed of every unit, per 100 ms: one tile a second. */
    static final int SPEED = 768;
    /** Kills needed for rank 1, 2 and 3. */
    static final int[] RANK_KILLS = { 5, 15, 30 };

    public int type, mode, variant, roboType, weaponType, kills;
    public int poolSlot, groupId;
    public int hitPoints, cooldown;
    public int velX, velY;
    public boolean blocked;
    public int anchorX, anchorY;
    public int spriteId, frame, rank;
    public int bonusType, bonusTime;
    public Tile position;
    public UnitPool terrain;
    public Escort escort;
    public Marker marker;

    public Unit(int x, int y, int z, byte type, Vector drawList, byte variant, byte roboType, UnitPool terrain) {
        this.x = x;
        this.y = y + z / 4;
        this.z = z;
        this.variant = variant;
        this.roboType = roboType;
        this.terrain = terrain;
        position = new Tile(this.x, this.y, false);
        anchorX = this.x;
        anchorY = this.y;
        applyType(type);
        SpriteManager.insertSorted(drawList, this);
    }

    /**
     * Sets the type and what follows from it: a tower place takes mode 2 + variant (never lower
     * than its mode), every other type is steered (mode 5). hitPoints are filled only when unset,
     * so a loaded unit keeps its saved value.
     */
    public void applyType(byte type) {
        this.type = type;
        if (type == 2) {
            mode = Math.max(mode, 2 + variant);
            // 101 tower place, 102 tower, 103 upgraded tower
            spriteId = 99 + mode;
            weaponType = mode - 2;
        } else {
            mode = 5;
            // the soldier; on a vehicle it is the rider
            spriteId = 97;
        }
        if (hitPoints <= 0) {
            hitPoints = stats()[0];
        }
    }

    /** The LevelConfig.unitStats row of this unit: vehicles fire with their rider's row. */
    int[] stats() {
        return LevelConfig.unitStats[type < 10 ? type - 1 : 0];
    }

    public void setWeapon(byte weaponType, int kills) {
        this.weaponType = weaponType;
        this.kills = kills;
        rank = 0;
        while (rank < 3 && kills >= RANK_KILLS[rank]) {
            rank++;
        }
    }

    /** Counts one more enemy finished by this unit's shots. */
    void addKill() {
        setWeapon((byte) weaponType, kills + 1);
    }

    public void step(int dx, int dy) {
        velX = dx * SPEED;
        velY = dy * SPEED;
    }

    /** kind 2: speed x1.5, kind 3: fire rate x2, for time ms (TowerManager.update counts it down). */
    public void applyBonus(int kind, int time) {
        bonusType = kind;
        bonusTime = time;
    }

    /** True when this is the steered soldier, the level allows capturing and a vehicle is near. */
    public boolean canCapture(int skill) {
        return skill > 0 && mode == 5 && type < 10 && captureTarget() != null;
    }

    /**
     * The living enemy vehicle (types 3..6) within one tile of the point on either axis: the
     * highlighted enemy when it is one, else the nearest; null when there is none.
     */
    public Enemy captureTarget() {
        Enemy best = null;
        int bestDist = 7681;
        final Vector enemies = GameEngine.sprites.enemies;
        for (int i = 0; i < enemies.size(); i++) {
            final Enemy en = (Enemy) enemies.elementAt(i);
            if (en.alive && en.type >= 3 && en.type <= 6) {
                final int dist = Math.max(Math.abs(en.x - x), Math.abs(en.y - y));
                if (dist < bestDist || (dist < 7681 && en == GameEngine.hoveredEnemy)) {
                    best = en;
                    // the highlighted enemy is kept against nearer ones
                    bestDist = en == GameEngine.hoveredEnemy ? -1 : dist;
                }
            }
        }
        return best;
    }

    /**
     * How high the sprite centre (for vehicles, the rider) stands above the point: 3840 (half a
     * tile) for soldiers and towers, 6912 and 4992 for the riders of 1x and 2x vehicles (the lift
     * GameEngine.paint draws them with).
     */
    public int heightOffset() {
        if (type < 10) {
            return 3840;
        }
        return type < 20 ? 6912 : 4992;
    }
}
