/*
 * Checks the menus as a new user meets them through the running MIDlet, with keys sent through the
 * canvas. The class set-up starts the game twice in one JVM: first with no options stored, to
 * answer the sound question, then again to see the stored options skip it. Tests share that
 * running MIDlet in no fixed order, so each ends back on main menu record 7. choose is reused by
 * LevelSelectTest.
 */
package unnamed;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Harness.press;
import static unnamed.Harness.waitFor;

/**
 * The menus as a new user meets them, through the running MIDlet: keys go through the canvas.
 */
public class MenusTest {
    /**
     * Number keys 8, 5 and 6 act as down, fire and right, and -6 and -7 as the left and right soft
     * keys.
     */
    static final int DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5, RIGHT = Canvas.KEY_NUM6, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    @BeforeClass
    public static void startAndAnswerTheSoundQuestion() throws Exception {
        HG midlet = Harness.start();
        // first run: no options stored yet, so the sound question comes first
        assertEquals(10, HG.getActiveMenu().stateIndex);
        press(LEFT_SOFT);
        waitFor("main menu", () -> HG.getActiveMenu().stateIndex == 7);
        // The left soft key on the sound question sets option 4 to 50 and turns sound on.
        assertEquals(50, HG.getOption(4));
        assertTrue(HG.playSound);
        // no saved game: Continue is left out of New game, Options, Help, About, Exit
        assertEquals(5, HG.getActiveMenu().getItemCount());

        // a second start finds the options and goes straight to the main menu
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        Thread.sleep(300);
        // Harness.start waits on loadEnd, so it is cleared to make the second start wait for the
        // new load instead of seeing the old flag.
        HG.loadEnd = false;
        Harness.start();
        assertEquals(7, HG.getActiveMenu().stateIndex);
        assertEquals(50, HG.getOption(4));
    }

    /** Moves the focus of the main menu to item i and selects it. */
    static void choose(int i) throws Exception {
        Menu m = HG.getActiveMenu();
        // Presses down until item i has focus, at most 10 times; if it never gets there, the
        // assertion fails before fire is pressed.
        for (int n = 0; m.getFocusedItem() != m.getItem(i) && n < 10; n++) {
            press(DOWN);
        }
        assertSame(m.getItem(i), m.getFocusedItem());
        press(FIRE);
    }

    static String text(MenuItem item) throws Exception {
        // Reads TextItem's private text by reflection, so the item passed in must be a TextItem.
        Field f = TextItem.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(item);
    }

    @Test
    public void helpOpensItsPagesAndGoesBackThroughTheHistory() throws Exception {
        // Help is item 2 and opens record 0. Fire opens page 1, the right soft key goes back
        // through the history, and down then fire opens page 2.
        choose(2);
        Menu m = HG.getActiveMenu();
        assertEquals(0, m.stateIndex);
        assertEquals(Text.get(135), m.getTitle());
        press(FIRE);
        assertEquals(1, m.stateIndex);
        assertEquals(Text.get(0), m.getTitle());
        assertEquals(2, m.getRightCommandType());
        press(RIGHT_SOFT);
        assertEquals(0, m.stateIndex);
        press(DOWN);
        press(FIRE);
        assertEquals(2, m.stateIndex);
        assertEquals(Text.get(50), m.getTitle());
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertEquals(7, HG.getActiveMenu().stateIndex);
        // On the main menu the right command type is -1.
        assertEquals(-1, HG.getActiveMenu().getRightCommandType());
    }

    @Test
    public void aboutShowsTheYearTheTextAndTheVersion() throws Exception {
        // About is item 3 and shows record 6 with three text items.
        choose(3);
        Menu m = HG.getActiveMenu();
        assertEquals(6, m.stateIndex);
        assertEquals("(c) 2010", text(m.getItem(0)));
        assertEquals(Text.get(58), text(m.getItem(1)));
        assertEquals("1.0.0", text(m.getItem(2)));
        press(RIGHT_SOFT);
        assertEquals(7, HG.getActiveMenu().stateIndex);
    }

    @Test
    public void optionsKeepOrRestoreTheVolumes() throws Exception {
        choose(1);
        Menu m = HG.getActiveMenu();
        assertEquals(12, m.stateIndex);
        // no level has a score yet, so Reset highscores is disabled
        assertFalse(m.getItem(m.getItemCount() - 1).isEnabled());
        assertTrue(m.getFocusedItem() instanceof SliderItem);
        // Each right press raises option 4 by 10 from 50. OK stores 60 in record 5, and cancel
        // after 80 brings back the 60.
        press(RIGHT);
        assertEquals(60, HG.getOption(4));
        press(LEFT_SOFT);
        assertEquals(7, HG.getActiveMenu().stateIndex);
        assertEquals(60, HG.getOption(4));
        assertEquals(60, storedOption(4));

        choose(1);
        press(RIGHT);
        press(RIGHT);
        assertEquals(80, HG.getOption(4));
        press(RIGHT_SOFT);
        assertEquals(7, HG.getActiveMenu().stateIndex);
        assertEquals(60, HG.getOption(4));
    }

    static int storedOption(int id) throws Exception {
        // Record 5 holds one signed byte per option at offset id.
        java.io.DataInputStream in = MathUtil.openRecordInput(5);
        in.skipBytes(id);
        return in.readByte();
    }

    @Test
    public void exitAsksFirstAndNoGoesBack() throws Exception {
        // Exit, item 4, opens dialog record 14, and its right soft key returns to main.
        choose(4);
        Menu dialog = HG.getActiveMenu();
        assertNotNull(dialog);
        assertEquals(14, dialog.stateIndex);
        press(RIGHT_SOFT);
        assertEquals(7, HG.getActiveMenu().stateIndex);
    }
}
