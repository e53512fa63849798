package unnamed;

import hg.HG;

import java.util.Vector;

/**
 * The waves of a level, as initState(2) describes them: addGroup starts a group (a wave: id, banner
 * icon, delay before it, enemy strength percent, reward percent) and each addUnits after it adds a line
 * to that group (entrance, interval, counts of enemy types 1..8).
 *
 * A phase is a run of groups that ends with a group whose id has bit 0x10000 set, or with the last group
 * of the level. When the wave that ends a phase is beaten, checkVictory returns true and GameEngine.phase
 * grows by one: GameEngine shows the phase-won tally and saves. A saved game comes back at the first group
 * of phase GameEngine.phase: addGroup counts the groups of the phases before it as started and beaten.
 *
 * Timing: the delay of the next group runs while no wave is out, from the start of the level for the
 * first group and from checkVictory (the previous wave beaten) for the others. spawnNext() starts the
 * next group at once, also while a wave is out. A started group releases its lines side by side: a line
 * sends its enemies one by one from the spawn gate of its entrance, the first at once and then one every
 * interval ms, types in order (all of type 1 first, then type 2, ...). released turns true when every line
 * of the started groups is released; GameEngine then waits until no enemy is left and calls checkVictory.
 * GameEngine.skipRequested (debug command 9) ends the current phase as won.
 */
public final class WaveManager {
    /** Enemy type counted in each slot of the phase-won tally. */
    public static int[] slotTypes = {1, 3, 4, 5, 6};
    /** Kill counter (SpawnManager.counters) of each enemy type. */
    public static int[] typeCategory = {0, 0, 0, 1, 2, 3, 4, 4, 4};
    /** Groups started (beaten ones included). */
    public int currentWave;
    /** True when every line of the started groups is released (set back by checkVictory). */
    public boolean released;

    private final SpawnManager spawner;
    /** int[] {id, icon, delay, strength, reward} per group. */
    private final Vector groups = new Vector();
    /** int[] {group, entrance, interval, timer, count of type 1, ..., count of type 8} per line. */
    private final Vector lines = new Vector();
    /** A wave is out: started and not yet beaten. */
    private boolean out;
    /** ms the next group has waited. */
    private int waited;
    /** Phases that end with the groups started since the last checkVictory. */
    private int phaseEnds;
    /** Phase-ending groups added so far (addGroup). */
    private int phasesAdded;
    private int reward;

    public WaveManager(int unused, SpawnManager spawner) {
        this.spawner = spawner;
    }

    public void init() {
        groups.removeAllElements();
        lines.removeAllElements();
        currentWave = 0;
        released = false;
        out = false;
        waited = 0;
        phaseEnds = 0;
        phasesAdded = 0;
        reward = 100;
    }

    /** Groups of a phase before GameEngine.phase (a loaded game) count as started. */
    public void addGroup(int id, int banner, int delay, int strength, int rewardPercent) {
        groups.addElement(new int[] {id, banner, delay, strength, rewardPercent});
        if (phasesAdded < GameEngine.phase) {
            currentWave = groups.size();
        }
        if ((id & 0x10000) != 0) {
            phasesAdded++;
        }
    }

    public void addUnits(int entrance, int interval, int c1, int c2, int c3, int c4, int c5, int c6, int c7, int c8) {
        if (groups.size() > currentWave) {
            lines.addElement(new int[] {groups.size() - 1, entrance, interval, 0, c1, c2, c3, c4, c5, c6, c7, c8});
        }
    }

    public void update() {
        final int delay = (int) HG.CURRENT_DELAY;
        if (GameEngine.skipRequested) {
            GameEngine.skipRequested = false;
            skipPhase();
            return;
        }
        if (!out && currentWave < groups.size()) {
            waited += delay;
            if (waited >= ((int[]) groups.elementAt(currentWave))[2]) {
                spawnNext();
            }
        }
        boolean left = false;
        for (int i = 0; i < lines.size(); i++) {
            final int[] line = (int[]) lines.elementAt(i);
            if (line[0] >= currentWave) {
                break;
            }
            int t = 4;
            while (t < 12 && line[t] == 0) {
                t++;
            }
            if (t == 12) {
                continue;
            }
            line[3] -= delay;
            if (line[3] <= 0) {
                release(line[1], t - 3, ((int[]) groups.elementAt(line[0]))[3]);
                line[t]--;
                line[3] = line[2];
            }
            for (; t < 12; t++) {
                left |= line[t] > 0;
            }
        }
        if (out && !left) {
            released = true;
        }
    }

    public int remaining() {
        return groups.size() - currentWave;
    }

    /**
     * Called when the wave is out and no enemy is left: the wave is beaten (lines not released yet, left
     * by debug command 6, are dropped) and the next group's delay starts. True when a phase ended; then
     * GameEngine.phase has grown. progress is not needed here.
     */
    public boolean checkVictory(int progress) {
        dropLines();
        released = false;
        out = false;
        waited = 0;
        final int won = phaseEnds;
        phaseEnds = 0;
        GameEngine.phase += won;
        return won > 0;
    }

    /** Hit points of a crew member leaving a burning vehicle. */
    public int crewHp(int phase) {
        return 40 + 10 * phase;
    }

    /** Reward percent of the group started last. */
    public int getRewardPercent(int phase) {
        return reward;
    }

    /** Starts the next group now (also the wave key in build mode). */
    public void spawnNext() {
        final int[] group = (int[]) groups.elementAt(currentWave++);
        out = true;
        released = false;
        waited = 0;
        reward = group[4];
        if ((group[0] & 0x10000) != 0 || currentWave == groups.size()) {
            phaseEnds++;
        }
        GameEngine.waveNumber = currentWave;
    }

    /** Releases one enemy of the type at the spawn gate of the entrance. */
    private void release(int entrance, int type, int strength) {
        Gate gate = null;
        for (int i = 0; i < spawner.objects.size(); i++) {
            final Gate g = (Gate) spawner.objects.elementAt(i);
            if (g.kind == 1 && (gate == null || g.variant == entrance)) {
                gate = g;
            }
        }
        if (gate == null) {
            return;
        }
        final int[] stats = LevelConfig.unitStats[type - 1];
        final int deathKind = type == 8 ? 21 : type >= 3 && type <= 6 ? 11 : 1;
        spawner.spawn(gate.col * 7680 + 3840, gate.row * 7680 + 3840, type, deathKind, stats[0] * strength / 100,
                gate.linkX, gate.linkY, 0, 0, stats[8], true);
    }

    private void dropLines() {
        for (int i = 0; i < lines.size(); i++) {
            final int[] line = (int[]) lines.elementAt(i);
            if (line[0] < currentWave) {
                for (int t = 4; t < 12; t++) {
                    line[t] = 0;
                }
            }
        }
    }

    /**
     * Ends the current phase as won: its groups count as started, their lines are dropped and every enemy
     * leaves the world without costing health; GameEngine's wave check then calls checkVictory.
     */
    private void skipPhase() {
        while (phaseEnds == 0 && currentWave < groups.size()) {
            spawnNext();
        }
        if (phaseEnds == 0) {
            return;
        }
        dropLines();
        final SpriteManager world = spawner.world;
        for (int i = 0; i < world.enemies.size(); i++) {
            final Enemy en = (Enemy) world.enemies.elementAt(i);
            world.placeables.removeElement(en);
            spawner.manager.release(en.poolSlot);
        }
        world.enemies.removeAllElements();
        for (int i = 0; i < spawner.objects.size(); i++) {
            ((Gate) spawner.objects.elementAt(i)).setOccupant(null, false);
        }
        GameEngine.hoveredEnemy = null;
        released = true;
    }
}
