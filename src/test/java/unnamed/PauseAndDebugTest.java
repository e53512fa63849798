/*
 * Drives the running MIDlet through Harness key taps to check the debug menu's commands, the pause
 * menu and the highscore reset from the options menu. Setup runs once and leaves level 1 playing
 * with its briefing closed, so each test inherits the screen the previous one left. The helpers
 * type digit codes, move focus to a menu item before firing, and read the active menu's state
 * index, which is -1 while no menu is shown.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.tap;
import static unnamed.Harness.waitFor;

/**
 * The debug and pause menus in level 1 and the highscore reset, through the running MIDlet. The
 * debug test plays in the level, the pause test ends on the main menu where the reset test starts,
 * so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseAndDebugTest {
    /**
     * The soft keys are raw key codes, passed to tap just like the Canvas digit constants.
     */
    static final int DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void startLevel1() throws Exception {
        Harness.start();
        tap(LEFT_SOFT);
        waitFor("main menu", () -> HG.getActiveMenu().stateIndex == 7);
        LevelSelectTest.newGame();
        tap(FIRE);
        waitFor("level 1", () -> HG.getState() == 1 && GameEngine.panelOpen);
        // The briefing panel must reach state 0 before the left soft key is tapped to close it.
        waitFor("briefing in place", () -> ArmyPanel.state == 0);
        tap(LEFT_SOFT);
        waitFor("briefing closed", () -> !GameEngine.panelOpen);
    }

    /** Types the digits on the keypad in one go. */
    static void type(String digits) throws Exception {
        int[] keys = new int[digits.length()];
        for (int i = 0; i < keys.length; i++) {
            // Digit keys are consecutive codes from KEY_NUM0, so '7' gives KEY_NUM0 + 7, which is
            // KEY_NUM7.
            keys[i] = Canvas.KEY_NUM0 + digits.charAt(i) - '0';
        }
        tap(keys);
    }

    /** Focuses item i of the top menu and selects it. */
    static void choose(int i) throws Exception {
        Menu m = HG.getActiveMenu();
        // Focus is compared by identity, with at most ten presses of down; if the item is never
        // reached, fire still lands on the focused item and the callers' assertions fail.
        for (int n = 0; m.getFocusedItem() != m.getItem(i) && n < 10; n++) {
            tap(DOWN);
        }
        tap(FIRE);
    }

    static int menu() {
        Menu m = HG.getActiveMenu();
        return m == null ? -1 : m.stateIndex;
    }

    /** Opens the debug menu by its code and selects the item of the command. */
    static void debug(int command) throws Exception {
        type("1145595430");
        assertEquals(9, menu());
        // Commands 5 to 9 sit at items 1 to 5, so command 7 selects item 3.
        choose(command - 4);
    }

    @Test
    public void debugCodeOpensMenu9WhoseFiveCommandsWork() throws Exception {
        // only the last ten digits count
        type("71145595430");
        assertEquals(9, menu());
        assertEquals(6, HG.getActiveMenu().getItemCount());
        // The right soft key leaves the debug menu without a command, and play resumes.
        tap(RIGHT_SOFT);
        assertEquals(-1, menu());
        // A code differing only in its last digit opens nothing.
        type("1145595431");
        assertEquals(-1, menu());

        debug(5);
        assertEquals(-1, menu());
        assertTrue(GameEngine.panelOpen);
        assertEquals(4, LevelsTest.panelKind());
        tap(LEFT_SOFT);
        waitFor("wave panel closed", () -> !GameEngine.panelOpen);

        int gold = GameEngine.gold;
        debug(7);
        // The check is at least, not equal, because play goes on and bounties can add gold
        // meanwhile.
        assertTrue(GameEngine.gold >= gold + 1000);

        debug(8);
        for (int level = 1; level <= 10; level++) {
            assertEquals(1, GameEngine.levelOpen[level]);
        }

        // Command 6 needs a live enemy to set burning.
        waitFor("an enemy", () -> !GameEngine.sprites.enemies.isEmpty());
        debug(6);
        List<Object> enemies = new ArrayList<>(GameEngine.sprites.enemies);
        assertTrue(enemies.stream().anyMatch(o -> ((Enemy) o).burnDamage > 0));

        debug(9);
        waitFor("phase won", () -> GameEngine.phase == 1 && GameEngine.panelOpen && ArmyPanel.state == 0);
        assertEquals(1, SaveManager.available);
        tap(LEFT_SOFT);
        waitFor("tally closed", () -> !GameEngine.panelOpen);
    }

    @Test
    public void pauseMenuResumesVisitsOptionsAndHelpRestartsAndQuits() throws Exception {
        tap(RIGHT_SOFT);
        assertEquals(8, menu());
        // Fire on the initially focused item of pause menu 8 returns to play.
        tap(FIRE);
        assertEquals(-1, menu());

        tap(RIGHT_SOFT);
        choose(3);
        assertEquals(12, menu());
        tap(RIGHT_SOFT);
        assertEquals(8, menu());
        choose(4);
        assertEquals(0, menu());
        tap(RIGHT_SOFT);
        assertEquals(8, menu());

        // The old sprite manager is kept so the wait below can tell a freshly built world from the
        // old one.
        Object world = GameEngine.sprites;
        choose(1);
        assertEquals(17, menu());
        tap(LEFT_SOFT);
        waitFor("level 1 again", () -> HG.getState() == 1 && GameEngine.sprites != world && GameEngine.panelOpen);
        assertNull(HG.getActiveMenu());
        assertEquals(2, LevelsTest.panelKind());
        assertEquals(0, GameEngine.phase);
        waitFor("briefing in place", () -> ArmyPanel.state == 0);
        tap(LEFT_SOFT);
        waitFor("briefing closed", () -> !GameEngine.panelOpen);

        tap(RIGHT_SOFT);
        // Item 2 ends the level on the main menu, which is where the reset test starts.
        choose(2);
        assertEquals(13, menu());
        tap(LEFT_SOFT);
        assertEquals(7, menu());
    }

    @Test
    public void resetHighscoresAsksThenClearsAndStoresTheScoresAndDisablesItself() throws Exception {
        // A stored nonzero score gives the reset something to clear.
        GameEngine.levelScores[4] = 1234;
        SaveManager.saveHighscores();
        // the level was started, so Continue leads the main menu and Options is item 2
        assertEquals(6, HG.getActiveMenu().getItemCount());
        choose(2);
        Menu options = HG.getActiveMenu();
        assertEquals(12, options.stateIndex);
        // The reset is the last item of the options menu.
        int reset = options.getItemCount() - 1;
        assertTrue(options.getItem(reset).isEnabled());
        choose(reset);
        assertEquals(18, menu());
        tap(LEFT_SOFT);
        assertEquals(12, menu());
        assertEquals(0, GameEngine.levelScores[4]);
        assertFalse(HG.getActiveMenu().getItem(reset).isEnabled());
        // Putting 1 back in memory and reloading proves that the cleared score was written to
        // storage, not just zeroed.
        GameEngine.levelScores[4] = 1;
        assertTrue(SaveManager.loadHighscores());
        assertEquals(0, GameEngine.levelScores[4]);
        // menu 12 was shown once: one back is the main menu
        tap(RIGHT_SOFT);
        assertEquals(7, menu());
    }
}
