package unnamed;

import java.util.Vector;

/**
 * An enemy on the road (types 1..8: 1, 2 soldiers, 3 jeep, 4 tank, 5 heavy tank, 6..8 others; the
 * values are in LevelConfig.unitStats[type - 1]). GameEngine moves it by velX/velY (per 100 ms), turns
 * it at junction gates and removes it at exits. It is drawn with sprite 53 + 4 * type (+2 while the turn
 * frame shows) and frame = walk frame + facing * 16, +512 while it walks right; facing is 0 horizontal,
 * 1 down, 2 up. alive is true while it is alive; die() starts the dying animation (dyingTime ms).
 */
public final class Enemy extends Placeable {
    public int type, groupId, poolSlot = -1;
    public int velX, velY, prevX, prevY, tileX, tileY;
    public int facing, frame, sprite, animStep, walked, turnDelay, exitDelay;
    public int hp, maxHp, bounty;
    /** Percent of the damage taken: [0] from hits, [1] from burning. */
    public int[] armor = new int[2];
    public int burnDamage, burnTime;
    public int deathKind, dyingTime;
    public boolean alive, blocked, marked;
    /** The body in GameEngine's enemy UnitPool (types 3..7), set by UnitPool.allocate. */
    public Tile body;
    private int speed;

    /**
     * deathKind 1 falls (soldiers, crews), 11 and 21 blow up (vehicles); offsetX/offsetY shift the
     * drawing (crews jumping off a vehicle); groupId is SpawnManager's running id. Adds itself to the
     * draw list.
     */
    public Enemy(int x, int y, int z, int type, int deathKind, int hp, Vector drawList, int offsetX, int offsetY, int bounty, int groupId) {
        this.x = prevX = x;
        this.y = prevY = y;
        this.z = z;
        this.tileX = x / 7680;
        this.tileY = y / 7680;
        this.type = type;
        this.deathKind = deathKind;
        this.hp = maxHp = hp;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.bounty = bounty;
        this.groupId = groupId;
        final int[] stats = LevelConfig.unitStats[type - 1];
        speed = stats[1];
        armor[0] = stats[5];
        armor[1] = stats[4];
        alive = true;
        resetAnimation(type);
        SpriteManager.insertSorted(drawList, this);
    }

    /** Sets the heading (dx, dy each -1, 0 or 1) at the type's speed. */
    public void setHeading(int dx, int dy) {
        face(dx, dy);
        frame = (facing << 4) + (dx > 0 ? 512 : 0);
    }

    public int nextStepX() {
        return velX > 0 ? 1 : velX < 0 ? -1 : 0;
    }

    public int nextStepY() {
        return velY > 0 ? 1 : velY < 0 ? -1 : 0;
    }

    /** A new heading at the same speed. */
    public void face(int dx, int dy) {
        velX = dx * speed;
        velY = dy * speed;
        facing = dy > 0 ? 1 : dy < 0 ? 2 : 0;
    }

    /**
     * Takes back this frame's step (and a turn made in it): the enemy waits where it was, with the
     * velocity it had, and tries the junction again on the next frame.
     */
    public void restore(int vx, int vy) {
        velX = vx;
        velY = vy;
        x = prevX;
        y = prevY;
        tileX = x / 7680;
        tileY = y / 7680;
        if (body != null) {
            body.setXY(x, y);
        }
    }

    public void resetAnimation(int type) {
        sprite = 53 + 4 * type;
    }

    /**
     * Starts the dying animation. GameEngine no longer moves it; the heading stays, because the crews
     * leaving a dying vehicle take its direction (GameEngine reads velX/velY of the dead vehicle).
     */
    public void die() {
        alive = false;
        dyingTime = deathKind == 1 ? 500 : 700;
    }

    /** Health the base loses when this enemy leaves through an exit. */
    public int getDamage() {
        return LevelConfig.unitStats[type - 1][7];
    }
}
