package unnamed;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.press;
import static unnamed.Harness.waitFor;

/**
 * Main menu -> New game -> the level select -> level 1, through the running MIDlet. The select
 * test ends on the main menu, the start test in the level, so they run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LevelSelectTest {
    static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void startAndAnswerTheSoundQuestion() throws Exception {
        Harness.start();
        assertEquals(10, HG.getActiveMenu().stateIndex);
        press(LEFT_SOFT);
        waitFor("main menu", () -> HG.getActiveMenu().stateIndex == 7);
    }

    /** The level the strip is heading for (box n has its place at 2n * width + width / 2). */
    static int selected() {
        return (GameEngine.targetViewX - Gfx.screenWidth / 2) / (2 * Gfx.screenWidth);
    }

    /** Waits until the strip is within a screen of its box: left, right and start count again. */
    static void near(int level) throws Exception {
        waitFor("strip near level " + level, () -> selected() == level
                && Math.abs(GameEngine.targetViewX - CommandPanel.scrollX) < Gfx.screenWidth);
        Thread.sleep(100);
    }

    static void settled(int level) throws Exception {
        waitFor("strip on level " + level, () -> selected() == level && CommandPanel.scrollX == GameEngine.targetViewX);
    }

    /** New game (main menu item 0 without a saved game): the level select on level 1. */
    static void newGame() throws Exception {
        MenusTest.choose(0);
        waitFor("level select", () -> HG.getState() == 0 && HG.getActiveMenu() == null);
        settled(1);
    }

    @Test
    public void levelSelectStepsThroughTheLevelsAndLockedOnesSaySo() throws Exception {
        newGame();
        press(LEFT);
        assertEquals(1, selected());
        int before = CommandPanel.scrollX;
        press(RIGHT);
        assertEquals(2, selected());
        // the strip glides: it has left box 1 and is not yet at box 2, two screens on
        assertTrue(CommandPanel.scrollX > before && CommandPanel.scrollX < GameEngine.targetViewX);
        assertEquals(before + 2 * Gfx.screenWidth, GameEngine.targetViewX);
        settled(2);

        // level 2 is not open yet (no level won): the locked dialog, whose OK goes back
        assertEquals(0, GameEngine.levelOpen[2]);
        press(FIRE);
        assertEquals(16, HG.getActiveMenu().stateIndex);
        press(LEFT_SOFT);
        assertNull(HG.getActiveMenu());
        assertEquals(0, HG.getState());

        for (int level = 3; level <= 10; level++) {
            near(level - 1);
            press(RIGHT);
            assertEquals(level, selected());
        }
        settled(10);
        press(RIGHT);
        assertEquals(10, selected());
        press(LEFT);
        assertEquals(9, selected());

        press(RIGHT_SOFT);
        assertEquals(7, HG.getActiveMenu().stateIndex);
    }

    @Test
    public void startingLevel1BriefsThenSteersTheUnitAndInBuildModeTheCursor() throws Exception {
        newGame();
        press(FIRE);
        // the fade runs loader 2 (level 1's world and waves), then state 1 with the briefing
        waitFor("level 1", () -> HG.getState() == 1 && GameEngine.panelOpen);
        assertEquals(1, GameEngine.level);
        assertEquals(12, GameEngine.battle.map.width);
        assertEquals(2, LevelsTest.panelKind());
        // keys count once the fade is over and the panel has slid in
        waitFor("briefing in place", () -> ArmyPanel.state == 0);
        press(LEFT_SOFT);
        waitFor("briefing closed", () -> !GameEngine.panelOpen);

        Unit unit = GameEngine.selectedUnit;
        assertEquals(5, unit.mode);
        assertTrue(GameEngine.moveMode);
        int x = unit.x;
        press(RIGHT);
        assertTrue(unit.x > x);
        int y = unit.y;
        press(Canvas.KEY_NUM8);
        assertTrue(unit.y > y);

        press(FIRE);
        assertTrue(GameEngine.buildMode);
        // after the fire key the game takes no key for 300 ms
        Thread.sleep(200);
        x = unit.x;
        int cursor = GameEngine.cameraX + GameEngine.viewX;
        press(LEFT);
        assertTrue(GameEngine.cameraX + GameEngine.viewX < cursor);
        assertEquals(x, unit.x);
    }
}
