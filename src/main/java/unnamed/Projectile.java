package unnamed;

import hg.HG;

/**
 * A shot of a tower or unit (sprite 158, frame = the shooter's weaponType). It flies at six tiles
 * a second towards where its target is now, half a tile above the ground; on arrival it takes
 * damage * armor[0] / 100 off a target that is still alive and credits the kill to the shooter
 * when that ends the target's hp. GameEngine pays the bounty and lets the enemy die.
 */
public final class Projectile extends Placeable {
    /** Flight speed per 100 ms. */
    private static final int SPEED = 4608;

    public int spriteId, frame;
    private final Unit shooter;
    private final Enemy target;
    private final int damage;

    Projectile(Unit shooter, Enemy target, int damage) {
        this.shooter = shooter;
        this.target = target;
        this.damage = damage;
        x = shooter.x;
        y = shooter.y;
        z = shooter.z;
        offsetY = -3840;
        spriteId = 158;
        frame = shooter.weaponType;
    }

    /** Moves one frame; true when the shot has arrived (and hit). */
    boolean update() {
        final int dx = target.x + target.offsetX - x;
        final int dy = target.y + target.offsetY - y;
        final int step = SPEED * (int) HG.CURRENT_DELAY / 100;
        final int dist = (int) Math.sqrt((double) dx * dx + (double) dy * dy);
        if (dist > step) {
            x += dx * step / dist;
            y += dy * step / dist;
            return false;
        }
        x += dx;
        y += dy;
        if (target.alive && target.hp > 0) {
            target.hp -= damage * target.armor[0] / 100;
            if (target.hp <= 0) {
                shooter.addKill();
            }
        }
        return true;
    }
}
