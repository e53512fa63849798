package unnamed;

import hg.HG;

import java.util.Vector;

/**
 * Scripted reinforcements. addScript(type, phase, c0, c1, c2, c3) says: when phase `phase`
 * starts, soldiers arrive in four slots, c0..c3 of them. Slot i brings its soldiers one by one
 * next to the i-th tower place of the level (counted in the order of world.units, wrapping round
 * when there are fewer places), the first after delays[i] = 2 * i seconds. `type` is the grade of
 * the soldiers: they start with rank type - 1 (at most 3), i.e. with the kills of that rank.
 * <p>
 * Running state (saved by SaveManager): types/counts/delays per slot, counts being what is still
 * to come; arrivals happen in rounds of roundTime ms: timer is the time left to the next round,
 * rounds counts the rounds done since the phase started. In each round every slot whose delay has
 * passed brings one soldier.
 */
public final class ScriptRunner {
    /** Length of a round in ms. */
    private static final int ROUND = 1000;
    /** The eight cells around a tower place, tried in turn for an arriving soldier. */
    private static final int[] AROUND_X = { 0, 1, 0, -1, 1, 1, -1, -1 };
    private static final int[] AROUND_Y = { 1, 0, -1, 0, 1, -1, 1, -1 };

    public byte[] types = new byte[4];
    public byte[] counts = new byte[4];
    public byte[] delays = new byte[4];
    public int rounds, timer, roundTime;

    private final SpriteManager world;
    /** The scripts of the level: {type, phase, c0, c1, c2, c3} each. */
    private final Vector scripts = new Vector();

    public ScriptRunner(SpriteManager world, TowerManager towers) {
        this.world = world;
    }

    public void addScript(int type, int phase, int c0, int c1, int c2, int c3) {
        scripts.addElement(new int[] { type, phase, c0, c1, c2, c3 });
    }

    public void reset() {
        scripts.removeAllElements();
        start(-1);
    }

    /** Loads the slots of the script of that phase (none: nothing comes). */
    public void start(int phase) {
        for (int i = 0; i < 4; i++) {
            counts[i] = 0;
        }
        for (int s = 0; s < scripts.size(); s++) {
            final int[] script = (int[]) scripts.elementAt(s);
            if (script[1] == phase) {
                for (int i = 0; i < 4; i++) {
                    types[i] = (byte) script[0];
                    counts[i] = (byte) script[2 + i];
                    delays[i] = (byte) (2 * i);
                }
            }
        }
        rounds = 0;
        roundTime = ROUND;
        timer = roundTime;
    }

    public void update() {
        if (counts[0] + counts[1] + counts[2] + counts[3] == 0) {
            return;
        }
        timer -= HG.CURRENT_DELAY;
        if (timer > 0) {
            return;
        }
        timer += roundTime;
        rounds++;
        for (int i = 0; i < 4; i++) {
            if (counts[i] > 0 && rounds * roundTime >= delays[i] * 1000) {
                counts[i]--;
                bring(i);
            }
        }
    }

    /** One soldier of slot i: on the first free cell around the slot's tower place. */
    private void bring(int slot) {
        final Vector places = new Vector();
        for (int i = 0; i < world.units.size(); i++) {
            final Unit u = (Unit) world.units.elementAt(i);
            if (u.type == 2) {
                places.addElement(u);
            }
        }
        if (places.isEmpty()) {
            return;
        }
        final Unit place = (Unit) places.elementAt(slot % places.size());
        final Tile probe = new Tile(place.x, place.y, false);
        // start at a different cell each round so that soldiers do not stand on each other
        for (int k = 0; k < 8; k++) {
            final int d = (rounds + k) % 8;
            probe.setXY(place.x + AROUND_X[d] * 7680, place.y + AROUND_Y[d] * 7680);
            if (place.terrain.tileIndex(probe) < 0) {
                k = 8;
            }
        }
        final Unit soldier = new Unit(probe.x, probe.y - 1920, 30 * 256, (byte) 1, world.placeables, (byte) 0, (byte) 0, place.terrain);
        final int rank = Math.min(types[slot], 4) - 1;
        soldier.setWeapon((byte) 0, rank > 0 ? Unit.RANK_KILLS[rank - 1] : 0);
        world.addUnit(soldier);
    }
}
