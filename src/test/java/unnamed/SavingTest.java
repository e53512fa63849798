/*
 * Wins phases and levels frame by frame through Harness and the PlayerTest helpers, then checks
 * what the save brings back. Phases are ended with command 9 through HG.handleCommand, and
 * Harness.level(99) is expected to restore the saved level. describe and pickups flatten units and
 * pickups into strings, so a save-and-load round trip is compared with a single assertEquals.
 * Every test starts on level 1 with no saved game offered and a zero level 1 score.
 */
package unnamed;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import hg.HG;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.PlayerTest.at;

/**
 * Winning phases and levels, saving and continuing, engine-driven (100 ms frames; state 2 saves
 * as it does in the game, repainting an off-screen canvas); then the rules under them: every
 * saved field, the score, the tally.
 */
public class SavingTest {
    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
        // state 2 repaints before it saves
        HG.canvas = new Canvas() {
            // Nothing needs drawing; state 2 only needs a canvas to repaint.
            protected void paint(Graphics g) {
            }
        };
    }

    @Before
    public void level1() {
        // No saved game is offered at the start, so any save seen later comes from this test.
        SaveManager.available = 0;
        GameEngine.levelScores[1] = 0;
        PlayerTest.play(1);
    }

    /** n enemies of the type finished on a corner of the map (counted on the next frame). */
    static void kill(int type, int n) {
        for (int i = 0; i < n; i++) {
            // At map tile (0, 15), that is at 3840, 119040, with hp already 0, so the next frame
            // counts a kill without any tower shooting.
            PlayerTest.enemy(at(0), at(15), type, 100).hp = 0;
        }
    }

    /** Debug command 9 ends the phase: the next frame shows the tally, the one after saves. */
    static void winPhase() throws Exception {
        int phase = GameEngine.phase;
        HG.handleCommand(9, 0);
        Harness.frames(1);
        // One frame after the command the phase has advanced and the tally panel (kind 3) shows in
        // state 2; the next frame leaves state 2 again.
        assertEquals(phase + 1, GameEngine.phase);
        assertEquals(3, LevelsTest.panelKind());
        assertEquals(2, HG.getState());
        Harness.frames(1);
        assertEquals(1, HG.getState());
    }

    /** The tally's OK. */
    static void confirmTally() {
        GameEngine.onKeyPressed(PlayerTest.LEFT_SOFT);
        // After the last phase the OK leaves the level for state 0, where there is no panel left
        // to close.
        if (HG.getState() == 1) {
            PlayerTest.closePanel();
        }
    }

    /**
     * Units are written in vector order, so a reload that reorders them also fails the comparison.
     */
    static String describe(Vector units) {
        StringBuilder s = new StringBuilder();
        for (Object o : units) {
            Unit u = (Unit) o;
            s.append(u.type + " " + u.mode + " " + u.x + "," + u.y + " hp " + u.hitPoints + " slot " + u.poolSlot
                    + " cd " + u.cooldown + " v " + u.variant + " r " + u.roboType + " w " + u.weaponType + " t " + u.kills + "; ");
        }
        return s.toString();
    }

    @Test
    public void aWonPhaseTalliesItsKillsAndSavesAndTheWonLevelOpensTheNextWithItsScore() throws Exception {
        Harness.frames(1);
        kill(1, 3);
        kill(3, 2);
        Harness.frames(1);
        winPhase();
        ArmyStats army = GameEngine.army;
        assertTrue(GameEngine.armyActive);
        // Slot 0 counts type 1 and slot 1 counts type 3, so the three soldiers and two jeeps land
        // in slots 0 and 1.
        assertArrayEquals(new int[] {3, 2, 0, 0, 0}, army.pending);
        assertEquals(1, SaveManager.available);
        assertTrue(MathUtil.recordExists(3) && MathUtil.recordExists(4));
        // the main menu now offers Continue
        assertEquals(6, new Menu(7).getItemCount());

        // one soldier a frame while fewer than ten are pending, then the jeeps
        Harness.frames(1);
        assertEquals(1, army.counts[0]);
        assertEquals(2, army.pending[0]);
        for (int f = 0; f < 20 && !army.finished; f++) {
            Harness.frames(1);
        }
        assertTrue(army.finished);
        assertArrayEquals(new int[] {3, 2, 0, 0, 0}, army.counts);
        // Three soldiers at 10 points give 30 and two jeeps at 25 give 50, for a total of 80.
        assertArrayEquals(new int[] {30, 50, 0, 0, 0}, army.value);
        assertEquals(80, army.total);
        confirmTally();
        assertFalse(GameEngine.armyActive);

        // phases 2 and 3, then the last one with two more kills: the level's tally is 100
        for (int p = 2; p <= 3; p++) {
            winPhase();
            confirmTally();
        }
        // Phases 2 and 3 add no kills; two more soldiers add 20, so the level's total is 80 + 20 =
        // 100.
        kill(1, 2);
        Harness.frames(1);
        winPhase();
        assertEquals(0, GameEngine.waves.remaining());
        confirmTally();
        assertEquals(0, HG.getState());
        assertEquals(100, GameEngine.levelScores[1]);
        assertEquals(1, GameEngine.levelOpen[2]);
        // Winning the level withdraws the saved game, so the main menu drops Continue and has 5
        // items again.
        assertEquals(0, SaveManager.available);
        assertEquals(5, new Menu(7).getItemCount());
        // both are stored
        GameEngine.levelScores[1] = 0;
        GameEngine.levelOpen[2] = 0;
        SaveManager.available = 1;
        assertTrue(SaveManager.loadHighscores() && SaveManager.loadAvailable());
        assertEquals(100, GameEngine.levelScores[1]);
        assertEquals(1, GameEngine.levelOpen[2]);
        assertEquals(0, SaveManager.available);
    }

    @Test
    public void continueRestoresTheSavedLevelWithItsGoldHealthUnitsAndPhase() throws Exception {
        // One step right and one step down move the steered unit off its starting point, so a
        // fresh level load would not match the saved position.
        PlayerTest.key(PlayerTest.RIGHT);
        PlayerTest.key(PlayerTest.DOWN);
        PlayerTest.unitAt(6, 4).variant = 1;
        PlayerTest.unitAt(6, 4).applyType((byte) 2);
        GameEngine.gold = 321;
        GameEngine.health = 13;
        // The snapshot is taken before winPhase, because the save happens inside it.
        String units = describe(GameEngine.sprites.units);
        winPhase();

        Harness.level(99);
        assertEquals(1, GameEngine.level);
        assertEquals(1, GameEngine.phase);
        assertEquals(321, GameEngine.gold);
        assertEquals(13, GameEngine.health);
        assertEquals(units, describe(GameEngine.sprites.units));
        // the waves go on with the first group of phase 1
        assertEquals(7, GameEngine.waves.remaining());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void everyFieldTheSaveWritesComesBack() throws Exception {
        // level 3 has scripts, pickups and towers
        PlayerTest.play(3);
        Vector units = GameEngine.sprites.units;
        Unit tower = (Unit) units.elementAt(0), soldier = PlayerTest.unitAt(5, 6);
        // Every tower field gets a value that differs from the one the level starts with, so a
        // field the save skips shows up as a mismatch.
        tower.variant = 2;
        tower.applyType((byte) 2);
        tower.hitPoints = 77;
        tower.cooldown = 345;
        tower.roboType = 3;
        tower.poolSlot = 9;
        tower.setWeapon((byte) 2, 16);
        soldier.x += 1000;
        soldier.y -= 500;
        soldier.cooldown = 100;
        soldier.setWeapon((byte) 1, 5);
        // a captured vehicle with its rider
        Unit rider = (Unit) units.elementAt(1);
        rider.applyType((byte) 22);
        PlayerTest.pickup(4, 6, 3);
        ScriptRunner script = GameEngine.script;
        // The distinct values 1 to 4, 5 to 8 and 9 to 12 make a swapped or shifted array
        // detectable.
        for (int i = 0; i < 4; i++) {
            script.types[i] = (byte) (1 + i);
            script.counts[i] = (byte) (5 + i);
            script.delays[i] = (byte) (9 + i);
        }
        script.rounds = 13;
        script.timer = 14;
        script.roundTime = 15;
        GameEngine.battle.counters = new int[] {1, 2, 3, 4, 5};
        GameEngine.gold = 4321;
        GameEngine.health = 19;
        GameEngine.progress = 777;
        GameEngine.phase = 2;
        GameEngine.totalGold = 999;
        String expected = describe(units) + pickups();
        // Saving directly rather than through winPhase keeps the phase at 2 as set above.
        assertTrue(SaveManager.saveGame() && SaveManager.saveHeader());
        // This marks the save as available so that Harness.level(99) loads it.
        SaveManager.available = 1;

        Harness.level(99);
        assertEquals(3, GameEngine.level);
        assertEquals(777, GameEngine.progress);
        assertEquals(2, GameEngine.phase);
        assertEquals(4321, GameEngine.gold);
        assertEquals(999, GameEngine.totalGold);
        assertEquals(19, GameEngine.health);
        assertEquals(expected, describe(GameEngine.sprites.units) + pickups());
        // describe does not include rank, so it is checked on its own.
        assertEquals(2, ((Unit) GameEngine.sprites.units.elementAt(0)).rank);
        assertArrayEquals(new int[] {1, 2, 3, 4, 5}, GameEngine.battle.counters);
        script = GameEngine.script;
        assertArrayEquals(new byte[] {1, 2, 3, 4}, script.types);
        assertArrayEquals(new byte[] {5, 6, 7, 8}, script.counts);
        assertArrayEquals(new byte[] {9, 10, 11, 12}, script.delays);
        assertEquals(Arrays.asList(13, 14, 15), Arrays.asList(script.rounds, script.timer, script.roundTime));
    }

    static String pickups() {
        StringBuilder s = new StringBuilder();
        for (Object o : GameEngine.sprites.pickups) {
            Pickup p = (Pickup) o;
            s.append("pickup " + p.type + " " + p.x + "," + p.y + "; ");
            // a loaded pickup is on the ground: its place is in the units' pool
            assertTrue(GameEngine.units.tiles.contains(p.tile));
        }
        return s.toString();
    }

    @Test
    public void aPickupTakenJustBeforeTheSaveIsNotBackAfterContinue() throws Exception {
        // the soldier on (6, 6) walks up onto the gold on (6, 5); the phase ends at once
        int gold = GameEngine.gold;
        // At most eight steps up; a gain of exactly 25 shows that the gold pickup was taken.
        for (int i = 0; i < 8 && GameEngine.gold == gold; i++) {
            PlayerTest.key(PlayerTest.UP);
        }
        assertEquals(gold + 25, GameEngine.gold);
        winPhase();
        Harness.level(99);
        for (Object o : GameEngine.sprites.pickups) {
            Pickup p = (Pickup) o;
            // No pickup may be back on tile (6, 5) after reloading.
            assertFalse("the taken gold is back", p.x / PlayerTest.TILE == 6 && p.y / PlayerTest.TILE == 5);
        }
    }

    @Test
    public void aLowerScoreDoesNotReplaceTheLevelsHigherOne() throws Exception {
        // Four phases with one soldier each bring only 4 * 10 = 40 points, well under 5000.
        GameEngine.levelScores[1] = 5000;
        for (int p = 1; p <= 4; p++) {
            kill(1, 1);
            Harness.frames(1);
            winPhase();
            confirmTally();
        }
        assertEquals(0, HG.getState());
        assertEquals(40, GameEngine.army.total);
        assertEquals(5000, GameEngine.levelScores[1]);
        GameEngine.levelScores[1] = 0;
        // Reloading still gives 5000, so the lower total was never written to storage either.
        SaveManager.loadHighscores();
        assertEquals(5000, GameEngine.levelScores[1]);
    }

    @Test
    public void theTallyMovesKillsInChunksSlotBySlotAtEachSlotsValue() {
        ArmyStats army = new ArmyStats();
        army.pending = new int[] {40, 0, 3, 0, 1};
        GameEngine.army = army;
        GameEngine.armyActive = true;
        ArmyPanel.show(4);
        // a 100 ms frame moves 4 times a tenth of what is pending
        Harness.frames(1);
        // The first frame moves 40 / 10 * 4 = 16 soldiers, worth 16 * 10 = 160.
        assertEquals(16, army.counts[0]);
        assertEquals(160, army.value[0]);
        Harness.frames(1);
        // 24 are still pending: 24 / 10 is 2 in integer division, times 4 gives 8 more, so the
        // count reaches 24.
        assertEquals(24, army.counts[0]);
        for (int f = 0; f < 40 && !army.finished; f++) {
            Harness.frames(1);
        }
        assertTrue(army.finished);
        assertArrayEquals(new int[] {40, 0, 3, 0, 1}, army.counts);
        assertArrayEquals(new int[5], army.pending);
        // slots count types 1, 3, 4, 5, 6: 10, 25, 50, 80 and 100 points
        assertArrayEquals(new int[] {400, 0, 150, 0, 100}, army.value);
        // The total is 400 + 150 + 100 = 650.
        assertEquals(650, army.total);
    }
}
