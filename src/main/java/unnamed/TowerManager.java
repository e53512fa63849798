package unnamed;

import hg.HG;

import java.util.Vector;

/**
 * Moves and arms the player's units. GameEngine sets velocities (step, moveUnit), decides
 * `blocked` and then calls tick for every unit and update once a frame.
 * <p>
 * Firing: built towers (mode 3, 4) and steered units (mode 5) count cooldown down and, once it
 * has run out, shoot a Projectile at the nearest living enemy within range. Range, reload and
 * damage come from LevelConfig.unitStats (columns 3, 9, 10 of the unit's row); an upgraded tower
 * reaches 5/4 as far and hits 3/2 as hard, each rank adds a quarter of the damage, and the fire
 * bonus (3) halves the reload. While a target is in range the unit's marker sits on it.
 */
public final class TowerManager {
    public SpriteManager world;
    /** The unit GameEngine selected last (under the cursor or steered). */
    public Unit selected;
    private final Vector projectiles = new Vector();
    private final Vector vanishing = new Vector();

    public TowerManager(TerrainMap terrain, TileGrid grid, SpriteManager world) {
        this.world = world;
    }

    public void select(WaveManager waves, Unit unit) {
        selected = unit;
    }

    /** Sets the velocity like Unit.step; (0, 0) stops the unit. */
    public void moveUnit(Unit unit, int dx, int dy) {
        unit.step(dx, dy);
    }

    public void tick(Unit unit) {
        if (unit.mode < 3) {
            return;
        }
        final int[] stats = unit.stats();
        int range = stats[3];
        int damage = stats[10] * (4 + unit.rank) / 4;
        if (unit.mode == 4) {
            range = range * 5 / 4;
            damage = damage * 3 / 2;
        }
        if (unit.cooldown > 0) {
            unit.cooldown -= HG.CURRENT_DELAY;
        }
        Enemy best = null;
        long bestDist = (long) range * range;
        for (int i = 0; i < world.enemies.size(); i++) {
            final Enemy en = (Enemy) world.enemies.elementAt(i);
            final long dx = en.x - unit.x;
            final long dy = en.y - unit.y;
            if (en.alive && dx * dx + dy * dy <= bestDist) {
                best = en;
                bestDist = dx * dx + dy * dy;
            }
        }
        if (best == null) {
            unit.marker = null;
            return;
        }
        if (unit.marker == null) {
            unit.marker = new Marker();
        }
        unit.marker.x = best.x + best.offsetX;
        unit.marker.y = best.y + best.offsetY;
        unit.marker.frame = (int) (HG.NOW / 200 % 2);
        if (unit.cooldown <= 0) {
            unit.cooldown = unit.bonusType == 3 ? stats[9] / 2 : stats[9];
            final Projectile shot = new Projectile(unit, best, damage);
            projectiles.addElement(shot);
            SpriteManager.insertSorted(world.placeables, shot);
        }
    }

    /**
     * Moves every unit that is not blocked by its velocity (the speed bonus 2 adds half), point
     * and probe together, and zeroes the velocity (held keys set it again each frame); counts
     * bonus time down; flies the shots (a hit ends in an Effect); removes taken pickups whose
     * vanish animation is over.
     */
    public void update() {
        final int delay = (int) HG.CURRENT_DELAY;
        for (int i = 0; i < world.units.size(); i++) {
            final Unit u = (Unit) world.units.elementAt(i);
            int dx = u.velX * delay / 100;
            int dy = u.velY * delay / 100;
            if (u.bonusType == 2) {
                dx = dx * 150 / 100;
                dy = dy * 150 / 100;
            }
            if (!u.blocked && (dx != 0 || dy != 0)) {
                u.x += dx;
                u.y += dy;
                u.position.translate(dx, dy);
                // keep the draw list in order of y
                world.placeables.removeElement(u);
                SpriteManager.insertSorted(world.placeables, u);
            }
            u.velX = 0;
            u.velY = 0;
            if (u.bonusTime > 0) {
                u.bonusTime -= delay;
                if (u.bonusTime <= 0) {
                    u.bonusTime = 0;
                    u.bonusType = 0;
                }
            }
        }
        for (int i = 0; i < projectiles.size(); i++) {
            final Projectile shot = (Projectile) projectiles.elementAt(i);
            if (shot.update()) {
                projectiles.removeElementAt(i--);
                world.placeables.removeElement(shot);
                new Effect(shot.x, shot.y, shot.offsetY, world);
            }
        }
        // a taken pickup leaves world.pickups at once (so a save does not keep it) and the
        // draw list when its vanish animation is over
        for (int i = 0; i < world.pickups.size(); i++) {
            final Pickup p = (Pickup) world.pickups.elementAt(i);
            if (p.expired) {
                world.pickups.removeElementAt(i--);
                vanishing.addElement(p);
            }
        }
        for (int i = 0; i < vanishing.size(); i++) {
            final Pickup p = (Pickup) vanishing.elementAt(i);
            p.timer -= delay;
            if (p.timer <= 0) {
                vanishing.removeElementAt(i--);
                world.placeables.removeElement(p);
            }
        }
    }
}
