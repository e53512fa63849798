/*
 * Tests the rules beneath the menus without the frame thread. Harness.boot loads the data once per
 * class, and the menu stack is emptied before each test so no menu leaks from one test into the
 * next. Menu records, HG's command words, the options copy and the record helpers are called
 * directly and checked through their static results. Records live in MicroEmuTestSupport's memory
 * store, so this JVM starts with none.
 */
package unnamed;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import hg.HG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the menus: the menu table loader, HG's command decoding and menu stack, the
 * options copy, and the record helpers - without the frame thread.
 */
public class MenuRulesTest {
    @BeforeClass
    public static void boot() throws Exception {
        Harness.boot();
    }

    @Before
    public void noMenus() {
        HG.clearMenuStack();
    }

    @Test
    public void everyMenuRecordLoadsItsItemsAndSoftKeys() {
        // items per record (titles and soft keys are not items); record 7 without a saved game
        // leaves Continue out
        int[] items = {5, 3, 8, 36, 22, 9, 3, 5, 5, 6, 1, 0, 6, 1, 1, 1, 1, 1, 1, 0};
        for (int s = 0; s < items.length; s++) {
            Menu m = new Menu(s);
            assertEquals("record " + s, s, m.stateIndex);
            assertEquals("record " + s, items[s], m.getItemCount());
        }
        Menu options = new Menu(12);
        // In record 12, left 0x1002 keeps the options and right 0x1003 restores them, as the
        // cancel test shows.
        assertEquals(0x1002, options.leftCommand);
        assertEquals(0x1003, options.rightCommand);
        assertTrue(options.getItem(1) instanceof SliderItem);
        assertTrue(options.getItem(5) instanceof CommandButton);
        Menu sound = new Menu(10);
        assertEquals(1, sound.getLeftCommandType());
        assertEquals(17, sound.leftCommand);
        assertEquals(0, sound.getRightCommandType());
        assertEquals(18, sound.rightCommand);
        assertEquals(Text.get(135), new Menu(0).getTitle());
    }

    @Test
    public void commandsSwitchPushAndGoBack() {
        // The high bits pick the action and the low bits a record: 0x4000|12 switches the same
        // Menu object to record 12, and 0x5000|18 pushes a new menu.
        HG.setMenuState(7);
        Menu main = HG.getActiveMenu();
        HG.handleCommand(0x4000 | 12, 0);
        assertSame(main, HG.getActiveMenu());
        assertEquals(12, main.stateIndex);
        HG.handleCommand(0x5000 | 18, 0);
        Menu dialog = HG.getActiveMenu();
        assertEquals(18, dialog.stateIndex);
        // Each 0x1005 steps back once: it pops the dialog, then returns main from 12 to 7 through
        // its history, then empties the stack.
        HG.handleCommand(0x1005, 0);
        assertSame(main, HG.getActiveMenu());
        HG.handleCommand(0x1005, 0);
        assertEquals(7, main.stateIndex);
        HG.handleCommand(0x1005, 0);
        assertNull(HG.getActiveMenu());
        // any other id is the game's
        int gold = GameEngine.gold;
        HG.handleCommand(7, 0);
        assertEquals(gold + 1000, GameEngine.gold);
    }

    @Test
    public void cancelRestoresTheOptionsAndOkStoresThem() throws Exception {
        // 0x400C is 0x4000|12, opening options, which copies option 5 at 30. Cancel brings back 30
        // despite the edit to 90, while OK keeps 0 and writes record 5.
        HG.setOption(5, 30);
        HG.setMenuState(7);
        HG.handleCommand(0x400C, 0);
        HG.setOption(5, 90);
        HG.handleCommand(0x1003, 0);
        assertEquals(30, HG.getOption(5));
        assertEquals(7, HG.getActiveMenu().stateIndex);
        HG.handleCommand(0x400C, 0);
        HG.setOption(5, 0);
        HG.handleCommand(0x1002, 0);
        assertEquals(0, HG.getOption(5));
        assertTrue(MathUtil.recordExists(5));
        java.io.DataInputStream in = MathUtil.openRecordInput(5);
        // Record 5 stores one byte per option at offset id, so skipping 5 bytes reaches option 5.
        in.skipBytes(5);
        assertEquals(0, in.readByte());
    }

    @Test
    public void recordsRoundTripAndMissingOnesAreReported() {
        // Nothing is stored yet in this JVM, so record 1 is absent and loadHighscores reports
        // false before the first save.
        assertTrue(!MathUtil.recordExists(1));
        assertTrue(!SaveManager.loadHighscores());
        GameEngine.levelScores[3] = 1234;
        GameEngine.levelScores[10] = 77;
        assertTrue(SaveManager.saveHighscores());
        GameEngine.levelScores[3] = 0;
        GameEngine.levelScores[10] = 0;
        assertTrue(SaveManager.loadHighscores());
        assertEquals(1234, GameEngine.levelScores[3]);
        assertEquals(77, GameEngine.levelScores[10]);
        SaveManager.resetHighscores();
        assertEquals(0, GameEngine.levelScores[10]);
    }

    @Test
    public void historyAnswersForTheStateAskedAndFocusLeavesARemovedLastItem() {
        Menu m = new Menu(7);
        // Switching with setStateWithArg keeps 7 in the history, while setStateById(2, true)
        // leaves 7 out of it.
        m.setStateWithArg(12, 0);
        assertTrue(m.containsState(7) && !m.containsState(12));
        m.setStateById(2, true);
        assertTrue(!m.containsState(7));
        m.setStateById(7, false);
        m.handleKey(2, false, false);
        int last = m.getItemCount() - 1;
        assertSame(m.getItem(last), m.getFocusedItem());
        // Removing the focused last item and relaying out moves focus to the new last item. The
        // final key must only not throw.
        m.removeItem(last);
        m.relayout();
        assertSame(m.getItem(last - 1), m.getFocusedItem());
        m.handleKey(5, false, false);
    }

    @Test
    public void theFadesSwingingBordersKeepTheirPlaceWhereTheProductPassesAnInt() {
        // at 250 of 1000 the borders are 30 px in and the wobble swings them 137 px right
        javax.microedition.lcdui.Image im = javax.microedition.lcdui.Image.createImage(240, 320);
        GameEngine.paintTransition(im.getGraphics(), 0, 250, 1000, 0);
        int[] px = new int[2];
        // getRGB copies one pixel from x 160 and one from x 170 on row 160 into px. Alpha is
        // masked off, so the test compares plain black against white.
        im.getRGB(px, 0, 1, 160, 160, 1, 1);
        im.getRGB(px, 1, 1, 170, 160, 1, 1);
        assertEquals(0, px[0] & 0xFFFFFF);
        assertEquals(0xFFFFFF, px[1] & 0xFFFFFF);
    }
}
