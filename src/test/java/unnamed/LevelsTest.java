package unnamed;

import org.junit.BeforeClass;
import org.junit.Test;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Loading levels the way loader 2 does, and the rules of the world they are built from.
 */
public class LevelsTest {
    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
    }

    @Test
    public void everyLevelLoadsWithItsGatesAndUnits() {
        for (int level = 1; level <= 10; level++) {
            Harness.level(level);
            assertEquals(1, HG.getState());
            int spawns = 0, exits = 0;
            for (int i = 0; i < GameEngine.battle.objects.size(); i++) {
                Gate g = (Gate) GameEngine.battle.objects.elementAt(i);
                if (g.kind == 1) spawns++;
                if (g.kind == 3) exits++;
            }
            assertTrue("level " + level, spawns >= 1 && exits >= 1);
            assertTrue(GameEngine.sprites.units.size() > 0);
            Harness.frames(30);
            GameEngine.onKeyPressed(6);
            Harness.frames(600);
            System.out.println("level " + level + " health " + GameEngine.health + " gold " + GameEngine.gold + " enemies " + GameEngine.sprites.enemies.size() + " wave " + GameEngine.waves.currentWave + " panel " + ArmyPanel.state);
        }
    }
}
