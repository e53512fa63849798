package unnamed;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Waves of level 1 walking from the spawn gate to the exit, engine-driven (100 ms frames), and the
 * rules under them: wave timing, junction choice, exit damage.
 */
public class WavesTest {
    Vector enemies;

    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
    }

    /** Level 1 after its briefing, without the player's units (they would shoot). */
    @Before
    public void level1WithoutThePlayersUnits() {
        Harness.level(1);
        GameEngine.onKeyPressed(7);
        for (int i = 0; i < 50 && GameEngine.panelOpen; i++) {
            Harness.frames(1);
        }
        assertFalse(GameEngine.panelOpen);
        SpriteManager world = GameEngine.sprites;
        for (int i = 0; i < world.units.size(); i++) {
            world.placeables.removeElement(world.units.elementAt(i));
        }
        world.units.removeAllElements();
        enemies = world.enemies;
    }

    @Test
    public void theFirstWaveWalksFromTheGateAlongTheRoadAndCostsHealthAtTheExit() {
        // level 1: one spawn gate on the top row, one exit on the bottom row
        Gate spawn = (Gate) GameEngine.battle.objects.firstElement(), exit = (Gate) GameEngine.battle.objects.lastElement();
        assertEquals(3, exit.kind);
        TileMap map = GameEngine.battle.map;
        Harness.frames(1);
        assertEquals(1, enemies.size());
        Enemy first = (Enemy) enemies.elementAt(0);
        assertEquals(spawn.col * 7680 + 3840, first.x);
        assertEquals(spawn.row * 7680 + 3840, first.y);
        assertEquals(spawn.linkX, first.nextStepX());
        assertEquals(spawn.linkY, first.nextStepY());

        int health = GameEngine.health, left = 0, turns = 0;
        Map<Enemy, Integer> heading = new HashMap<>();
        for (int f = 0; f < 3000 && HG.getState() == 1; f++) {
            Vector before = (Vector) enemies.clone();
            int h = GameEngine.health, damage = 0;
            Harness.frames(1);
            for (Object o : before) {
                Enemy en = (Enemy) o;
                if (!enemies.contains(en)) {
                    // gone two tile centres past the exit gate, off the map
                    assertEquals(exit.col, en.tileX);
                    assertEquals(exit.row + 2, en.tileY);
                    damage += en.getDamage();
                    left++;
                }
            }
            assertEquals(damage, h - GameEngine.health);
            for (Object o : enemies) {
                Enemy en = (Enemy) o;
                assertTrue(en.tileY >= map.height || LevelsTest.isRoad(map, en.tileX, en.tileY));
                assertEquals(1, Math.abs(en.nextStepX()) + Math.abs(en.nextStepY()));
                int now = en.nextStepX() * 10 + en.nextStepY();
                Integer was = heading.put(en, now);
                if (was != null && was != now) {
                    int t = map.getTile(en.tileX, en.tileY);
                    assertTrue("turned off a junction", t >= 52 && t <= 65);
                    turns += en == first ? 1 : 0;
                }
            }
        }
        // the six corners of level 1's road
        assertEquals(6, turns);
        // 6 and 2 soldiers (1 each), 2 jeeps (2 each)
        assertEquals(10, left);
        assertEquals(health - 12, GameEngine.health);
        // the wave ends phase 0: the phase is won and saved (state 2, which then returns to 1)
        assertEquals(1, GameEngine.phase);
        assertEquals(2, HG.getState());
        HG.setState(1);
    }

    @Test
    public void theWaveKeyInBuildModeCallsTheNextWaveAtOnce() {
        Harness.frames(1);
        assertEquals(7, GameEngine.waves.remaining());
        GameEngine.onKeyPressed(6);
        assertTrue(GameEngine.buildMode);
        GameEngine.onKeyPressed(7);
        assertEquals(6, GameEngine.waves.remaining());
        Harness.frames(1);
        // wave 2 opens with a type 2 soldier, beside wave 1's first
        assertEquals(2, enemies.size());
        assertEquals(2, ((Enemy) enemies.elementAt(1)).type);
    }

    @Test
    public void lettingEveryEnemyThroughLosesTheLevel() throws Exception {
        GameEngine.onKeyPressed(6);
        Harness.frames(1);
        // waves 1 and 2 together bring 27 damage against 20 health
        GameEngine.onKeyPressed(7);
        for (int f = 0; f < 3000 && !GameEngine.panelOpen; f++) {
            Harness.frames(1);
        }
        assertEquals(0, GameEngine.health);
        assertTrue(GameEngine.panelOpen);
        assertEquals(10, LevelsTest.panelKind());
        Harness.frames(20);
        // Back: the main menu
        GameEngine.onKeyPressed(8);
        assertEquals(7, HG.getActiveMenu().stateIndex);
        HG.clearMenuStack();
        // OK: the level is loaded again behind a fade
        GameEngine.onKeyPressed(7);
        assertEquals(0x2002, LevelsTest.pendingTarget());
    }

    @Test
    public void linesReleaseOneEnemyPerIntervalAndOnlyAPhaseEndWins() {
        WaveManager w = new WaveManager(100, GameEngine.battle);
        GameEngine.waves = w;
        w.init();
        w.addGroup(1, 170, 500, 100, 100);
        w.addUnits(0, 300, 1, 0, 1, 0, 0, 0, 0, 0);
        w.addUnits(0, 1000, 0, 1, 0, 0, 0, 0, 0, 0);
        w.addGroup(0x10002, 170, 0, 100, 100);
        w.addUnits(0, 200, 0, 0, 0, 2, 0, 0, 0, 0);
        int phase = GameEngine.phase;

        tick(w, 4);
        assertEquals(0, enemies.size());
        // after the group's delay both lines send their first enemy at once
        tick(w, 1);
        assertEquals("12", types());
        tick(w, 2);
        assertEquals("12", types());
        assertFalse(w.released);
        tick(w, 1);
        assertEquals("123", types());
        assertTrue(w.released);
        assertFalse(w.checkVictory(1000));
        assertEquals(phase, GameEngine.phase);

        // the next group (no delay) starts on the next frame, one enemy per 200 ms
        tick(w, 2);
        assertEquals("1234", types());
        tick(w, 1);
        assertEquals("12344", types());
        assertTrue(w.released);
        assertTrue(w.checkVictory(1000));
        assertEquals(phase + 1, GameEngine.phase);
        assertEquals(0, w.remaining());
    }

    static void tick(WaveManager w, int n) {
        for (int i = 0; i < n; i++) {
            HG.CURRENT_DELAY = 100;
            w.update();
        }
    }

    String types() {
        StringBuilder t = new StringBuilder();
        for (Object o : enemies) {
            t.append(((Enemy) o).type);
        }
        return t.toString();
    }

    @Test
    public void aJunctionSendsEnemiesOnlyAlongItsExits() {
        GameEngine.waves.init();
        // a junction on the grass of tile (5, 10)
        Gate j = new Gate(5 * 7680, 10 * 7680, 2, 0);
        GameEngine.battle.objects.addElement(j);
        for (j.variant = 0; j.variant < Gate.exits.length; j.variant++) {
            for (int[] h : new int[][] {{0, -1}, {0, 1}, {-1, 0}, {1, 0}}) {
                Set<String> exits = new HashSet<>(), seen = new HashSet<>();
                for (int[] e : Gate.exits[j.variant]) {
                    exits.add(e[0] + "," + e[1]);
                }
                String back = -h[0] + "," + -h[1];
                // the road never brings an enemy in the way one of the exits leads back
                if (exits.contains(back) && !exits.contains(h[0] + "," + h[1])) {
                    continue;
                }
                for (int n = 0; n < 60; n++) {
                    enemies.removeAllElements();
                    // a soldier 150 units before the centre, 300 a frame
                    GameEngine.battle.spawn(5 * 7680 + 3840 - 150 * h[0], 10 * 7680 + 3840 - 150 * h[1], 1, 1, 100,
                            h[0], h[1], 0, 0, 10, true);
                    Harness.frames(1);
                    Enemy en = (Enemy) enemies.elementAt(0);
                    seen.add(en.nextStepX() + "," + en.nextStepY());
                }
                // every exit but the way back is taken, and nothing else
                exits.remove(back);
                assertEquals("variant " + j.variant + " from " + h[0] + "," + h[1], exits, seen);
            }
        }
    }

    @Test
    public void anEnemyOutCostsItsDamageButHealthStopsAtZero() {
        SpawnManager battle = GameEngine.battle;
        GameEngine.health = 5;
        for (int expected : new int[] {1, 0}) {
            // a heavy tank: 4 damage, and a body in the enemies' pool
            battle.spawn(3840, 3840, 5, 11, 100, 0, 1, 0, 0, 60, true);
            Enemy tank = (Enemy) enemies.lastElement();
            int slot = tank.poolSlot;
            battle.removeUnit(tank);
            assertEquals(expected, GameEngine.health);
            assertFalse(enemies.contains(tank));
            assertFalse(battle.world.placeables.contains(tank));
            assertNull(battle.manager.tiles.elementAt(slot));
        }
    }
}
