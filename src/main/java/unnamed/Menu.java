/*
 * Keeps a scrollable, focusable list of MenuItem objects for one menu state at a time, built from
 * a per-state byte entry in menuTable. setStateInternal saves the current state on a history stack
 * if asked, resets every field, reads the state's first byte as menuType and hands the rest to
 * MenuLoader.load and TileMap.setupMenu, then calls layout to derive the viewport, item offsets
 * and initial focus. Each tick, animateScroll eases scrollOffset toward scrollTarget. paint draws
 * the items that fall in the viewport, and handleKey moves focus, activates items, runs commands
 * or pops history. The static draw fields and the static text cache are shared by every Menu, so
 * they hold only the item currently being painted.
 */
package unnamed;

import hg.HG;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class Menu {
    /**
     * Index into menuTable of the state on show, or -1 when no state has been set.
     */
    public int stateIndex = -1;
    public int menuType = -1;
    private int stateArg = -1;
    /**
     * Extra value pushed and restored with each history entry; resetState leaves it unchanged.
     */
    private Object stateData = null;
    private String title = null;
    /**
     * Cached result of Gfx.layoutText for the title; setTitle clears it so the next drawTitle lays
     * the title out again.
     */
    private int[] titleLayout = null;
    public boolean enabled = true;
    /**
     * Sum of all item heights, rebuilt by computeItemOffsets; scroll limits are derived from it.
     */
    private int contentHeight;
    public int viewTop;
    public int padding;
    public int bottomMargin;
    public int footerHeight;
    public int viewportTop;
    public int viewportLeft;
    public int viewportRight;
    private int viewportBottom;
    public int viewportWidth;
    public int viewportHeight;
    private boolean scrolling = false;
    public boolean canScrollDown;
    public boolean canScrollUp;
    public int leftCommandType;
    public int leftCommand;
    public int leftCommandArg;
    public int rightCommandType;
    public int rightCommand;
    public int rightCommandArg;
    private int backCommand;
    /**
     * True while the focused item is highlighted; scrolling by velocity clears it, and the next
     * key press then calls focusFirstVisible to set it again.
     */
    private boolean focusActive;
    private int focusIndex;
    /**
     * scrollTarget and scrollOffset are content positions shown at the viewport's centre line, so
     * each is kept between viewportHeight / 2 and contentHeight - viewportHeight / 2.
     */
    private int scrollTarget;
    private int scrollOffset;
    private int scrollVelocity;
    private int itemCount;
    private MenuItem[] items;
    /**
     * Prefix sums of item heights, with one extra slot at itemCount that holds contentHeight, so
     * itemOffsets[i + 1] is always the end of item i.
     */
    private int[] itemOffsets;
    private boolean laidOut;
    /**
     * Stack of Object[4] entries {state, arg, focusIndex, stateData}, created lazily on the first
     * push.
     */
    private Stack history = null;
    /**
     * Slot of the item being painted, set by paint just before item.paint; drawText and
     * drawLinesRange read them to place text inside that slot.
     */
    public static int drawX, drawY, drawCenterY, drawWidth, drawHeight;
    /**
     * One byte entry per state, indexed by state number. Its first byte becomes menuType and the
     * rest is read by MenuLoader.load.
     */
    private static byte[][] menuTable = {{0, 6, 1, 4, 0, 0, 0, -121, 101, 6, 0, 0, 0, 0, 0, 0, 64, 1, 0, 0, 0, 0, 101, 6, 0,
            0, 0, 50, 0, 0, 64, 2, 0, 0, 0, 0, 101, 6, 0, 0, 0, 61, 0, 0, 64, 3, 0, 0, 0, 0, 101, 6, 0, 0, 0, 59, 0, 0,
            64, 4, 0, 0, 0, 0, 101, 6, 0, 0, 0, 44, 0, 0, 64, 5, 0, 0, 0, 0},
            {5, 4, 1, 4, 0, 0, 0, 0, 110, 6, 0, 0, 0, -120, 0, 0, 0, 4, 0, 0, 0, 1, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1,
            110, 6, 0, 0, 0, 58, 0, 0, 0, 4, 0, 0, 0, 1},
            {5, 9, 1, 4, 0, 0, 0, 50, 107, 6, 0, 0, 0, 0, 0, 0, 0, 56, 0, 0, 0, 4, 107, 6, 0, 0, 0, 1, 0, 0, 0, 51, 0,
            0, 0, 4, 107, 6, 0, 0, 0, 2, 0, 0, 0, 54, 0, 0, 0, 4, 107, 6, 0, 0, 0, 3, 0, 0, 0, -87, 0, 0, 0, 4, 106, 7,
            0, 0, 0, 57, 0, 0, 0, 2, 0, 0, 0, 4, 0, 0, 0, 0, 106, 7, 0, 0, 0, 52, 0, 0, 0, 2, 0, 0, 0, 1, 0, 0, 0, 0,
            106, 7, 0, 0, 0, 53, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, 55, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0,
            0, 0},
            {5, 37, 1, 4, 0, 0, 0, 61, 110, 6, 0, 0, 0, 63, 0, 0, 0, 4, 0, 0, 0, 1, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1,
            106, 7, 0, 0, 0, -54, 0, 0, 0, 101, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, 62, 0, 0, 0, -112, 0, 0, 0, 0,
            0, 0, 0, 0, 106, 7, 0, 0, 0, -68, 0, 0, 0, -113, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, -67, 0, 0, 0,
            -113, 0, 0, 0, 1, 0, 0, 0, 0, 106, 7, 0, 0, 0, 64, 0, 0, 0, -112, 0, 0, 0, 1, 0, 0, 0, 0, 106, 7, 0, 0, 0,
            -64, 0, 0, 0, -113, 0, 0, 0, 4, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0, 0, -53, 0, 0, 0,
            104, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, 62, 0, 0, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0,
            -64, 0, 0, 0, -113, 0, 0, 0, 4, 0, 0, 0, 0, 106, 7, 0, 0, 0, 64, 0, 0, 0, -112, 0, 0, 0, 1, 0, 0, 0, 0, 106,
            7, 0, 0, 0, -68, 0, 0, 0, -113, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, -67, 0, 0, 0, -113, 0, 0, 0, 1, 0,
            0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0, 0, -51, 0, 0, 0, 102, 0, 0, 0, 0, 0, 0, 0, 0, 106,
            7, 0, 0, 0, 62, 0, 0, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, -66, 0, 0, 0, -113, 0, 0, 0, 2, 0,
            0, 0, 0, 106, 7, 0, 0, 0, -65, 0, 0, 0, -113, 0, 0, 0, 3, 0, 0, 0, 0, 106, 7, 0, 0, 0, 64, 0, 0, 0, -112, 0,
            0, 0, 1, 0, 0, 0, 0, 106, 7, 0, 0, 0, -64, 0, 0, 0, -113, 0, 0, 0, 4, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0,
            0, 1, 106, 7, 0, 0, 0, -52, 0, 0, 0, 103, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, 62, 0, 0, 0, -112, 0, 0,
            0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, -64, 0, 0, 0, -113, 0, 0, 0, 4, 0, 0, 0, 0, 106, 7, 0, 0, 0, 64, 0, 0, 0,
            -112, 0, 0, 0, 1, 0, 0, 0, 0, 106, 7, 0, 0, 0, -68, 0, 0, 0, -113, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0,
            -67, 0, 0, 0, -113, 0, 0, 0, 1, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0, 0, -50, 0, 0, 0,
            97, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, 62, 0, 0, 0, -112, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0,
            -68, 0, 0, 0, -113, 0, 0, 0, 0, 0, 0, 0, 0, 106, 7, 0, 0, 0, -67, 0, 0, 0, -113, 0, 0, 0, 1, 0, 0, 0, 0,
            106, 7, 0, 0, 0, 64, 0, 0, 0, -112, 0, 0, 0, 1, 0, 0, 0, 0, 106, 7, 0, 0, 0, -64, 0, 0, 0, -113, 0, 0, 0, 4,
            0, 0, 0, 0},
            {5, 23, 1, 4, 0, 0, 0, 59, 110, 6, 0, 0, 0, 60, 0, 0, 0, 4, 0, 0, 0, 1, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1,
            106, 7, 0, 0, 0, -68, 0, 0, 0, 57, 0, 0, 0, 0, 0, 0, 0, 0, 105, 5, 0, 0, 0, 59, 0, 0, 0, 0, 109, 5, 0, 0, 0,
            5, 0, 0, 0, 1, 106, 7, 0, 0, 0, 37, 0, 0, 0, -124, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1,
            106, 7, 0, 0, 0, -66, 0, 0, 0, 69, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 5, 0, 0, 0, 1, 106, 7, 0, 0, 0,
            38, 0, 0, 0, -124, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0, 0, -67, 0, 0, 0,
            65, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 5, 0, 0, 0, 1, 106, 7, 0, 0, 0, 40, 0, 0, 0, -124, 0, 0, 0, 0,
            0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0, 0, -65, 0, 0, 0, 73, 0, 0, 0, 0, 0, 0, 0, 0, 109,
            5, 0, 0, 0, 5, 0, 0, 0, 1, 106, 7, 0, 0, 0, 39, 0, 0, 0, -124, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10,
            0, 0, 0, 1, 106, 7, 0, 0, 0, -64, 0, 0, 0, 77, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 5, 0, 0, 0, 1, 106,
            7, 0, 0, 0, 41, 0, 0, 0, -124, 0, 0, 0, 0, 0, 0, 0, 0},
            {5, 10, 1, 4, 0, 0, 0, 44, 106, 7, 0, 0, 0, 49, 0, 0, 0, 118, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10,
            0, 0, 0, 1, 106, 7, 0, 0, 0, 45, 0, 0, 0, -107, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1,
            106, 7, 0, 0, 0, 46, 0, 0, 0, -106, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0,
            0, 47, 0, 0, 0, -105, 0, 0, 0, 0, 0, 0, 0, 0, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 106, 7, 0, 0, 0, 48, 0, 0, 0,
            -104, 0, 0, 0, 0, 0, 0, 0, 0},
            {5, 3, 1, 4, 0, 0, 0, -119, 110, 6, 0, 0, 0, -38, 0, 0, 0, 4, 0, 0, 0, 1, 110, 6, 0, 0, 0, 0, 0, 0, 0, 4, 0,
            0, 0, 1},
            {0, 6, 101, 6, 0, 0, 0, -124, 0, 0, 0, 4, 0, 0, 0, 0, 101, 6, 0, 0, 0, -99, 0, 0, 0, 3, 0, 0, 0, 0, 101, 6,
            0, 0, 0, -113, 0, 0, 64, 12, 0, 0, 0, 0, 101, 6, 0, 0, 0, -121, 0, 0, 64, 0, 0, 0, 0, 0, 101, 6, 0, 0, 0,
            -119, 0, 0, 64, 6, 0, 0, 0, 0, 101, 6, 0, 0, 0, -123, 0, 0, 80, 14, 0, 0, 0, 0},
            {0, 6, 101, 6, 0, 0, 0, -100, 0, 0, 16, 5, 0, 0, 0, 0, 101, 6, 0, 0, 0, -102, 0, 0, 80, 17, 0, 0, 0, 0, 101,
            6, 0, 0, 0, -127, 0, 0, 80, 13, 0, 0, 0, 0, 101, 6, 0, 0, 0, -113, 0, 0, 64, 12, 0, 0, 0, 0, 101, 6, 0, 0,
            0, -121, 0, 0, 64, 0, 0, 0, 0, 0, 3, 6, 0, 0, 0, 2, 0, 0, 16, 5, 0, 0, 0, 0},
            {0, 7, 101, 6, 0, 0, 0, -100, 0, 0, 16, 5, 0, 0, 0, 0, 101, 6, 0, 0, 0, 35, 0, 0, 0, 5, 0, 0, 0, 0, 101, 6,
            0, 0, 0, 36, 0, 0, 0, 6, 0, 0, 0, 0, 101, 6, 0, 0, 0, 32, 0, 0, 0, 7, 0, 0, 0, 0, 101, 6, 0, 0, 0, 34, 0, 0,
            0, 8, 0, 0, 0, 0, 101, 6, 0, 0, 0, 33, 0, 0, 0, 9, 0, 0, 0, 0, 3, 6, 0, 0, 0, 2, 0, 0, 16, 5, 0, 0, 0, 0},
            {4, 3, 110, 6, 0, 0, 0, 127, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 0, 17, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 0, 0, 0, 0, 18, 0, 0, 0, 0}, {0, 0},
            {0, 8, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 108, 9, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 10, 0, 0, 0,
            0, 0, 0, 0, -108, 109, 5, 0, 0, 0, 10, 0, 0, 0, 1, 108, 9, 0, 0, 0, 5, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0,
            10, 0, 0, 0, 0, 0, 0, 0, -106, 109, 5, 0, 0, 0, 20, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 16, 2, 0, 0, 0, 0,
            3, 6, 0, 0, 0, 0, 0, 0, 16, 3, 0, 0, 0, 0, 101, 6, 0, 0, 0, -111, 0, 0, 80, 18, 0, 0, 0, 0},
            {3, 3, 110, 6, 0, 0, 0, -126, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 0, 11, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 0, 0, 0, 16, 5, 0, 0, 0, 0},
            {3, 3, 110, 6, 0, 0, 0, -122, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 16, 4, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 0, 0, 0, 16, 5, 0, 0, 0, 0},
            {3, 3, 110, 6, 0, 0, 0, -125, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 0, 0, 0, 16, 5, 0, 0, 0, 0},
            {3, 3, 110, 6, 0, 0, 0, 98, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 16, 5, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 2, 0, 0, 16, 5, 0, 0, 0, 0},
            {3, 3, 110, 6, 0, 0, 0, -101, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 1, 0, 0, 0, 2, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 0, 0, 0, 16, 5, 0, 0, 0, 0},
            {3, 3, 110, 6, 0, 0, 0, -110, 0, 0, 0, 1, 0, 0, 0, 1, 2, 6, 0, 0, 0, 3, 0, 0, 0, 10, 0, 0, 0, 0, 3, 6, 0, 0,
            0, 0, 0, 0, 16, 5, 0, 0, 0, 0}, {2, 0}};
    /**
     * Static layout cache for the selected item's text, shared by all menus; drawText fills it
     * only when textDirty is false.
     */
    private static int[] textCache = null;
    /**
     * Set to true once textCache has been laid out; setting it back to false forces drawText to
     * lay the text out again on its next call.
     */
    private static boolean textDirty = false;

    // Reads the menu table from the "/mt" resource if needed, then dumps it to the console.
    public static void loadMenuTable() {
        // The table is already filled in statically, so the resource is read only when menuTable
        // has been set to null.
        if (menuTable == null) {
            DataInputStream dis = null;
            try {
                dis = new DataInputStream(MathUtil.openResource("/mt"));
                // Resource layout: a count byte, then per entry an id byte and an item-count byte,
                // then per item a size byte, one more byte and (size - 3) four-byte groups. The
                // entry is rebuilt with the size moved after that extra byte.
                int size = dis.readByte();
                menuTable = new byte[size][];
                for (int i = 0; i < size; i++) {
                    int id = dis.readByte();
                    int itemTotal = dis.readByte();
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    baos.write(id);
                    baos.write(itemTotal);
                    for (int j = 1; j <= itemTotal; j++) {
                        int itemSize = dis.readByte();
                        baos.write(dis.read());
                        baos.write(itemSize);
                        // An item of size 6 copies 3 groups, 12 bytes, so its rebuilt form is 2 +
                        // 12 = 14 bytes.
                        for (int k = 3; k < itemSize; k++) {
                            baos.write(dis.read());
                            baos.write(dis.read());
                            baos.write(dis.read());
                            baos.write(dis.read());
                        }
                    }
                    byte[] data = baos.toByteArray();
                    menuTable[i] = data;
                }
            } catch (Throwable err) {
                err.printStackTrace();
                HG.handleError(err, "Menu.readMenuTable()");
            } finally {
                try {
                    dis.close();
                } catch (Throwable err) {
                    HG.handleError(err, null);
                }
            }
        }
        // Prints each entry as a Java array literal row, whether or not it was loaded just now.
        for (int i = 0; i < menuTable.length; i++) {
            System.out.print("{");
            for (int j = 0; j < menuTable[i].length; j++) {
                System.out.print(menuTable[i][j] + ",");
            }
            System.out.print("},");
            System.out.println("");
        }
    }

    public Menu() {
        // resetState allocates the item array; the other constructor gets the same through
        // setStateInternal.
        resetState();
    }

    public Menu(int initialState) {
        // No history is pushed, since stateIndex is still -1 at this point.
        setStateInternal(initialState, -1, false);
    }

    /**
     * Clears every per-state field before a new state is loaded. It leaves stateIndex, stateArg,
     * stateData, history and the scroll velocity alone, so callers set or restore those
     * themselves.
     */
    private void resetState() {
        setTitle(null);
        viewTop = 0;
        padding = 0;
        bottomMargin = 0;
        footerHeight = 0;
        viewportWidth = 0;
        viewportHeight = 0;
        canScrollDown = false;
        canScrollUp = false;
        leftCommandType = 0;
        leftCommand = -1;
        rightCommandType = 0;
        rightCommand = -1;
        backCommand = -1;
        leftCommandArg = -1;
        rightCommandArg = -1;
        focusIndex = -1;
        scrollTarget = 0;
        scrollOffset = 0;
        menuType = 1;
        enabled = true;
        laidOut = false;
        itemCount = 0;
        itemOffsets = null;
        // Starts with room for 8 items; addItem and insertItem grow it by 4 at a time.
        items = new MenuItem[8];
        textDirty = false;
    }

    /**
     * Does the work only once per laid-out state; relayout clears laidOut to force it again.
     */
    public final void layout() {
        if (!laidOut) {
            // One more slot than items, for the total height at the end.
            itemOffsets = new int[itemCount + 1];
            contentHeight = 0;
            TileMap.layoutItem(this);
            // The viewport is derived from the margins after TileMap.layoutItem runs. Example:
            // viewTop 20, padding 10, bottomMargin 6, footerHeight 30 on a 240x320 screen gives
            // top 24, left 12, right 232, bottom 290, width 220 and height 266.
            viewportTop = viewTop + 4;
            viewportLeft = padding + 2;
            viewportRight = Gfx.screenWidth - bottomMargin - 2;
            viewportBottom = Gfx.screenHeight - footerHeight;
            viewportWidth = viewportRight - viewportLeft;
            viewportHeight = viewportBottom - viewportTop;
            // Every item is attached and updated before offsets are computed, so the heights read
            // by computeItemOffsets are the ones the items will paint with.
            for (int i = 0; i < itemCount; i++) {
                MenuItem item = items[i];
                item.attach(this);
                item.update();
            }
            computeItemOffsets();
            if (contentHeight > viewportHeight) {
                canScrollDown = true;
                canScrollUp = false;
            }
            switch (menuType) {
                case 3: {
                    // Shrink the viewport to the content and center it vertically
                    if (contentHeight + 2 < viewportHeight) {
                        // Example: contentHeight 100 and viewportHeight 200 give diff 98, so the
                        // height becomes 102 and top and bottom each move 49 inward.
                        int diff = viewportHeight - contentHeight - 2;
                        viewportHeight -= diff;
                        viewportTop += diff / 2;
                        viewTop += diff / 2;
                        viewportBottom -= diff / 2;
                        footerHeight -= diff / 2;
                    }
                    break;
                }
                default: {
                    break;
                }
            }
            // laidOut must be true before focusItem runs, or focusItem would only record the index
            // without updating items or scroll.
            laidOut = true;

            if (focusIndex == -1) {
                int idx = findVisibleStart();
                focusItem(idx, -1);
            }
            // Clamps the target into the scroll range and then snaps the offset to it, so a new
            // state shows without an easing animation.
            setScrollTarget(scrollTarget);
            scrollOffset = scrollTarget;
        }
    }

    /**
     * Rebuilds the layout while keeping the user's focus and scroll position. Focus is set again
     * through focusItem only if it was active; otherwise the raw fields are put back so that
     * layout's default focus is discarded.
     */
    public final void relayout() {
        boolean prevFocusActive = focusActive;
        int prevFocusIndex = focusIndex;
        int prevScrollOffset = scrollOffset;
        laidOut = false;
        layout();
        if (prevFocusActive) {
            focusItem(prevFocusIndex, -1);
        } else {
            focusActive = prevFocusActive;
            focusIndex = prevFocusIndex;
        }
        // The old offset is restored after layout snapped it, so animateScroll eases from the old
        // view to any new target.
        scrollOffset = prevScrollOffset;
    }

    /**
     * Switches state without recording the current one in history; clearHistory drops what is
     * recorded.
     */
    public final void setStateById(int state, boolean clearHistory) {
        if (clearHistory) {
            history = null;
        }
        setStateInternal(state, -1, false);
    }

    public final void setStateWithArg(int state, int arg) {
        setStateInternal(state, arg, true);
    }

    /**
     * pushHistory records the current state only when one exists (stateIndex is not -1). Any
     * exception here is passed to HG.handleError rather than thrown.
     */
    public final void setStateInternal(int state, int arg, boolean pushHistory) {
        try {
            int prevState = stateIndex;
            if (pushHistory && prevState != -1) {
                if (history == null) {
                    history = new Stack();
                }
                // Saves the state, its argument, its focus and its data, in the order popState
                // reads them back.
                history.push(new Object[]{new Integer(stateIndex), new Integer(stateArg), new Integer(focusIndex), stateData});
            }
            resetState();
            stateIndex = state;
            stateArg = arg;
            // A state of -1, or one whose entry is null, keeps the defaults from resetState, but
            // TileMap.setupMenu and layout still run.
            if (state != -1 && menuTable[state] != null) {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(menuTable[state]));
                // This first byte is the id byte that loadMenuTable writes at the head of each
                // entry.
                menuType = dis.readByte();
                MenuLoader.load(this, dis);
            }
            TileMap.setupMenu(this, state);
            layout();
        } catch (Exception err) {
            HG.handleError(err, "Menu.setState(" + state + ", " + arg + ", " + pushHistory + ")");
        }
    }

    /**
     * Goes back to the previous state without pushing the current one. If there is no history,
     * HG.popMenu is called instead.
     */
    public final void popState() {
        if (history != null && history.size() > 0) {
            Object[] state = (Object[]) history.pop();
            setStateInternal(((Integer) state[0]).intValue(), ((Integer) state[1]).intValue(), false);
            // Focus is applied after setStateInternal has laid out the state, so focusItem clamps
            // it and computes a scroll target for it.
            focusItem(((Integer) state[2]).intValue(), -1);
            stateData = state[3];
            // Snaps to the restored focus instead of animating to it.
            scrollOffset = scrollTarget;
        } else {
            HG.popMenu();
        }
    }

    private boolean hasHistory() {
        return (history != null && history.size() > 0);
    }

    /**
     * Searches the history stack from newest to oldest; the current state is not included.
     */
    public final boolean containsState(int state) {
        if (history != null) {
            int i = history.size();
            while (--i >= 0) {
                Object[] hist = (Object[]) history.elementAt(i);
                if (((Integer) hist[0]).intValue() == state) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void setTitle(String title) {
        this.title = title;
        titleLayout = null;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * An explicit left command wins. Otherwise the type is 1 when a selectable item has focus, and
     * -1 means no left command.
     */
    public final int getLeftCommandType() {
        MenuItem focused = getFocusedItem();
        if (leftCommand != -1) {
            return leftCommandType;
        } else if (focused != null && focused.isSelectable()) {
            return 1;
        } else {
            return -1;
        }
    }

    /**
     * An explicit right command wins. Otherwise the type is 2 when history exists, which matches
     * key 8 falling back to popState.
     */
    public final int getRightCommandType() {
        if (rightCommand != -1) {
            return rightCommandType;
        } else if (hasHistory()) {
            return 2;
        } else {
            return -1;
        }
    }

    public final void addItem(MenuItem item) {
        // Grows by 4 when full: a full 8-slot array becomes 12.
        if (itemCount >= items.length) {
            MenuItem[] newArray = new MenuItem[items.length + 4];
            System.arraycopy(items, 0, newArray, 0, items.length);
            items = newArray;
        }
        items[itemCount++] = item;
    }

    public final void insertItem(MenuItem item, int index) {
        if (itemCount >= items.length) {
            MenuItem[] newArray = new MenuItem[items.length + 4];
            System.arraycopy(items, 0, newArray, 0, items.length);
            items = newArray;
        }
        // Moves items index..itemCount-1 one slot later, from the end backward, and raises the
        // count.
        for (int i = itemCount++; i > index; i--) {
            items[i] = items[i - 1];
        }
        items[index] = item;
    }

    /**
     * Replaces item index; an index at or past the end appends the item.
     */
    public final void setItem(MenuItem item, int index) {
        if (index < itemCount) {
            items[index] = item;
        } else {
            addItem(item);
        }
    }

    /**
     * Later items shift down. A negative index shifts from 0 but still lowers the count. Focus
     * on the last item moves to the new last one.
     */
    public final void removeItem(int index) {
        itemCount--;
        // For index 2 of 5 items: the count becomes 4, and items 3 and 4 move to slots 2 and 3.
        for (int i = Math.max(index, 0); i < itemCount; i++) {
            items[i] = items[i + 1];
        }
        if (focusIndex >= itemCount) {
            focusIndex = itemCount - 1;
        }
    }

    public final MenuItem getItem(int index) {
        return items[index];
    }

    public final int getItemCount() {
        return itemCount;
    }

    /**
     * Returns null when focus is inactive or the index is out of range, so callers must check for
     * it.
     */
    public final MenuItem getFocusedItem() {
        if (focusActive && focusIndex >= 0 && focusIndex < itemCount) {
            return items[focusIndex];
        }
        return null;
    }

    /**
     * An item is treated as a focus stop if it is selectable or taller than a third of the
     * viewport.
     */
    private boolean isBigItem(int index) {
        if (items[index].isSelectable() || items[index].getHeight() > viewportHeight / 3) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first item that is a focus stop or at which the running height passes a third of
     * the viewport. Example: with viewportHeight 300 and three plain items 40 high, the totals run
     * 40, 80, 120, so the result is 2. It returns 0 if no item qualifies.
     */
    private int findVisibleStart() {
        int cumHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            cumHeight += items[i].getHeight();
            if (isBigItem(i) || cumHeight > viewportHeight / 3) {
                return i;
            }
        }
        return 0;
    }

    private boolean isItemOnScreen(int index) {
        if (index < 0 || index >= itemCount) {
            return false;
        }
        // Converts to a y relative to the viewport top using the centre-line scroll convention;
        // the item counts as visible if any part of it lies in [0, viewportHeight).
        int y = itemOffsets[index] + viewportHeight / 2 - scrollOffset;
        int h = items[index].getHeight();
        if (y + h <= 0 || y >= viewportHeight) {
            return false;
        }
        return true;
    }

    /**
     * index -1 clears focus. Any other index is clamped into the range between the first and last
     * focus stops, found the same way from each end. Before layout, only the index is stored.
     * direction is the key code that caused the move.
     */
    private void focusItem(int index, int direction) {
        if (itemCount <= 0 || index >= itemCount) {
            return;
        }
        MenuItem oldItem = null;
        MenuItem newItem = null;
        int firstVisible = findVisibleStart();
        int lastVisible = itemCount - 1;
        int cumHeight = 0;
        // The same rule as findVisibleStart, counted from the last item, gives the last index
        // focus may reach.
        for (int i = itemCount - 1; i >= 0; --i) {
            cumHeight += items[i].getHeight();
            if (isBigItem(i) || cumHeight > viewportHeight / 3) {
                lastVisible = i;
                break;
            }
        }
        if (index != -1) {
            if (index < firstVisible) {
                index = firstVisible;
            }
            if (index >= lastVisible) {
                index = lastVisible;
            }
        }
        if (!laidOut) {
            focusIndex = index;
            return;
        }
        if (focusIndex != -1) {
            oldItem = items[focusIndex];
        }
        if (index != -1) {
            newItem = items[index];
        }

        int prevFocus = focusIndex;
        focusIndex = index;
        // Both the old and the new item are updated, because their heights may depend on focus,
        // and the offsets are rebuilt to match.
        if (prevFocus != index || !focusActive) {
            focusActive = true;
            if (oldItem != null) {
                oldItem.update();
            }
            if (newItem != null) {
                newItem.update();
            }
            computeItemOffsets();
        }
        if (newItem != null) {
            if (newItem.isSelectable()) {
                // A selectable item is centred: its offset plus half its height goes to the centre
                // line.
                setScrollTarget(itemOffsets[index] + newItem.getHeight() / 2);
            } else {
                if (oldItem != null && oldItem.isSelectable()) {
                    // Moving from a selectable item onto a plain one puts the plain item's top at
                    // the centre line. When key 2 moved focus up from the next item, its bottom is
                    // placed there instead.
                    setScrollTarget(itemOffsets[index]);
                    if (prevFocus == index + 1 && direction == 2) {
                        setScrollTarget(scrollTarget + newItem.getHeight());
                    }
                }
            }
        }
        textDirty = false;
    }

    /**
     * Keeps the current focus if it is on screen, then tries findVisibleStart. Next it tries the
     * last item spanning the centre line, searching from the end, and finally item 0.
     */
    private void focusFirstVisible() {
        if (focusIndex != -1 && isItemOnScreen(focusIndex)) {
            focusItem(focusIndex, -1);
        } else {
            int test = findVisibleStart();
            if (isItemOnScreen(test)) {
                focusItem(test, -1);
                return;
            }
            for (int i = itemCount; --i >= 0;) {
                int y = itemOffsets[i];
                int endY = y + items[i].getHeight();
                if (y <= scrollOffset && endY >= scrollOffset) {
                    focusItem(i, -1);
                    return;
                }
            }
            focusItem(0, -1);
        }
    }

    /**
     * Out-of-range indices, including the -1 passed when focus is inactive, activate nothing and
     * return false.
     */
    private boolean activateItem(int index) {
        if (index >= 0 && index < itemCount) {
            return items[index].activate();
        }
        return false;
    }

    private void setScrollTarget(int target) {
        scrollTarget = target;
        // The upper limit is applied first, so content shorter than the viewport ends at
        // viewportHeight / 2. Example: contentHeight 150 and viewportHeight 200 give an upper
        // limit of 50, raised to 100, which puts the content top at the viewport top.
        if (scrollTarget > contentHeight - viewportHeight / 2) {
            scrollTarget = contentHeight - viewportHeight / 2;
        }
        if (scrollTarget < viewportHeight / 2) {
            scrollTarget = viewportHeight / 2;
        }
    }

    /**
     * Called once per tick. A nonzero velocity moves the view freely and decays; otherwise the
     * offset closes half the gap to scrollTarget.
     */
    public final void animateScroll() {
        if (scrollVelocity != 0) {
            scrollOffset += scrollVelocity;
            // Keeps 8/10 of the velocity, truncated toward zero: 20 becomes 16, 12, 9, 7, 5, 4, 3,
            // 2, 1, 0. Negative speeds shrink the same way.
            scrollVelocity = (scrollVelocity << 3) / 10;
            if (scrollOffset > contentHeight - viewportHeight / 2) {
                scrollOffset = contentHeight - viewportHeight / 2;
                scrollVelocity = 0;
            }
            if (scrollOffset < viewportHeight / 2) {
                scrollOffset = viewportHeight / 2;
                scrollVelocity = 0;
            }
            // Free scrolling drops the highlight, updating the item first so its unfocused height
            // is used in the offsets.
            if (focusActive && scrollVelocity != 0) {
                MenuItem item = getFocusedItem();
                if (item != null) {
                    item.update();
                    computeItemOffsets();
                }
                focusActive = false;
            }
            // The target follows the offset, so when the velocity reaches zero the easing branch
            // has nothing to close.
            scrollTarget = scrollOffset;
            textDirty = false;
        } else {
            // The halving step rounds toward zero and would never close a gap of 1, so that last
            // pixel is stepped by hand. Example: 120 toward 100 goes 110, 105, 103, 102, 101, 100.
            if (scrollOffset - scrollTarget == 1) {
                --scrollOffset;
            }
            if (scrollOffset - scrollTarget == -1) {
                ++scrollOffset;
            }
            scrollOffset += (scrollTarget - scrollOffset) / 2;
            // While this is true, drawText skips the shared cache and draws the selected text
            // directly.
            scrolling = (scrollOffset != scrollTarget);
            if (scrolling) {
                textDirty = false;
            }
        }
        // Both flags are recomputed each tick from the same limits that setScrollTarget uses.
        canScrollUp = true;
        canScrollDown = true;
        if (scrollOffset <= viewportHeight / 2) {
            canScrollUp = false;
        }
        if (scrollOffset >= contentHeight - viewportHeight / 2 || viewportHeight > contentHeight) {
            canScrollDown = false;
        }
        if (menuType != 3) {
            HG.NOW_LANDSCAPE += HG.CURRENT_DELAY;
            CommandPanel.tick(500);
        }
        // CommandPanel.selectFlash shrinks by an eighth per tick, at least 1: 20 becomes 18, 5 becomes 4.
        if (CommandPanel.selectFlash > 0 && menuType != 3) {
            int dd = CommandPanel.selectFlash / 8;
            if (dd <= 0) {
                dd = 1;
            }
            CommandPanel.selectFlash -= dd;
        }
    }

    /**
     * Prefix sums of heights. Example: heights 20, 30 and 10 give offsets 0, 20, 50 and a final
     * slot and contentHeight of 60. A null item gets no offset and adds no height.
     */
    private void computeItemOffsets() {
        contentHeight = 0;
        for (int i = 0; i < itemCount; i++) {
            MenuItem item = items[i];
            if (item != null) {
                itemOffsets[i] = contentHeight;
                contentHeight += item.getHeight();
            }
        }
        itemOffsets[itemCount] = contentHeight;
    }

    public final void paint(Graphics g) {
        // Screen y of the first item, using the rule that scrollOffset sits at the viewport's
        // vertical centre.
        int y = viewportTop + viewportHeight / 2 - scrollOffset;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        for (int i = 0; i < itemCount; i++) {
            MenuItem item = items[i];
            int h = item.getHeight();
            // Items ending at or above viewTop are skipped but still advance y.
            if (y + h > viewTop) {
                drawX = viewportLeft;
                drawY = y;
                drawCenterY = y + h / 2;
                drawWidth = viewportWidth;
                drawHeight = h;
                int sY = drawY,
                 sH = drawHeight;
                // The clip is narrowed vertically to where the item overlaps the viewport.
                // Example: viewportTop 24 and an item at y 10 with height 30 give a clip from 24
                // with height 16.
                if (sY < viewportTop) {
                    sY = viewportTop;
                    sH -= viewportTop - drawY;
                }
                if (sY + sH > viewportBottom) {
                    sH -= (sY + sH) - viewportBottom;
                }
                g.clipRect(0, sY, Gfx.screenWidth, sH);
                item.paint(g);
                // The caller's clip is restored after each item, so the next item's clipRect
                // starts from it again.
                g.setClip(clipX, clipY, clipWidth, clipHeight);
            }
            y += h;
            // Drawing stops at the first item that starts below the viewport.
            if (y > viewportBottom) {
                break;
            }
        }
    }

    /**
     * The focused item sees the key first, and its result is returned unless a case below replaces
     * it. Key 2 moves toward earlier items and key 5 toward later ones. Key 6 runs the back
     * command or activates the focused item, key 7 the left command and key 8 the right command or
     * history.
     */
    public final boolean handleKey(int button, boolean isRepeat, boolean isLongClick) {
        boolean ret = false;
        MenuItem focused = getFocusedItem();
        if (focused != null) {
            ret = focused.handleKey(button);
        }
        switch (button) {
            case 2: {
                // The first key after free scrolling only sets focus again, without moving it.
                if (!focusActive) {
                    focusFirstVisible();
                    break;
                }
                textDirty = false;
                if (itemCount != 0) {
                    if (items[focusIndex].isSelectable()) {
                        if (!isLongClick) {
                            int next = focusIndex - 1;
                            if (next >= 0) {
                                int adjacent = next;
                                // Walks back past plain items to the nearest focus stop above
                                // index 0. Example: from focus 5 with items 4 and 3 plain and 2 a
                                // stop, focus goes to 2.
                                while (next > 0) {
                                    if (!isBigItem(next)) {
                                        --next;
                                    } else {
                                        break;
                                    }
                                }
                                // No big item above index 0: keep the item just above
                                if (next <= 0) {
                                    next = adjacent;
                                }
                            }
                            // Moving before the first focus stop wraps to the last item and
                            // reports the key as handled.
                            if (next < 0 || next < findVisibleStart()) {
                                next = itemCount - 1;
                                ret = true;
                            }
                            focusItem(next, button);
                        }
                        break;
                    }
                    // On a plain focused item the view scrolls 16 pixels. Focus only moves on once
                    // the target passes the item's top or the scroll limit; a long press at the
                    // start clamps to the top instead of wrapping.
                    if ((scrollTarget -= 16) < itemOffsets[focusIndex] || scrollTarget < viewportHeight / 2) {
                        if (focusIndex > 0 && focusIndex > findVisibleStart()) {
                            focusItem(focusIndex - 1, button);
                        } else if (!isLongClick) {
                            focusItem(itemCount - 1, button);
                            ret = true;
                        } else {
                            setScrollTarget(viewportHeight / 2);
                        }
                    }
                    setScrollTarget(scrollTarget);
                }
                break;
            }
            case 5: {
                if (!focusActive) {
                    focusFirstVisible();
                    break;
                }
                textDirty = false;
                if (itemCount != 0) {
                    if (items[focusIndex].isSelectable()) {
                        if (!isLongClick) {
                            int next = focusIndex + 1;
                            if (next < itemCount) {
                                int adjacent = next;
                                // Mirror of the upward walk: skips plain items to the next focus
                                // stop, or takes the adjacent item if none is found.
                                while (next < itemCount) {
                                    if (!isBigItem(next)) {
                                        ++next;
                                    } else {
                                        break;
                                    }
                                }
                                if (next >= itemCount) {
                                    next = adjacent;
                                }
                            }
                            if (next >= itemCount) {
                                // Wraps to 0, which focusItem then raises to the first focus stop.
                                next = 0;
                                ret = true;
                            }
                            focusItem(next, button);
                        }
                        break;
                    }
                    // focusIndex + 1 is at most itemCount, which is valid because itemOffsets has
                    // that extra last slot.
                    if ((scrollTarget += 16) >= itemOffsets[focusIndex + 1] || scrollTarget > contentHeight - viewportHeight / 2) {
                        if (focusIndex < itemCount - 1) {
                            focusItem(focusIndex + 1, button);
                        } else if (!isLongClick) {
                            focusItem(0, button);
                            ret = true;
                        } else {
                            setScrollTarget(contentHeight - viewportHeight / 2);
                        }
                    }
                    setScrollTarget(scrollTarget);
                }
                break;
            }
            case 6: {
                // A back command takes precedence over activating the item, and long presses do
                // neither.
                if (backCommand != -1 && !isLongClick) {
                    HG.handleCommand(backCommand, -1);
                    ret = true;
                    break;
                }
                if (itemCount != 0 && !isLongClick) {
                    ret = activateItem(focusIndex);
                }
                break;
            }
            case 7: {
                if (leftCommand != -1) {
                    HG.handleCommand(leftCommand, leftCommandArg);
                    ret = true;
                }
                if (!ret) {
                    // When focus is inactive, -1 is passed, so nothing is activated.
                    int focusIdx = focusActive ? focusIndex : -1;
                    ret = activateItem(focusIdx);
                }
                break;
            }
            case 8: {
                if (rightCommand != -1) {
                    HG.handleCommand(rightCommand, rightCommandArg);
                    ret = true;
                }
                // Falls back to history only when neither the focused item nor a right command
                // handled the key.
                if (!ret && hasHistory()) {
                    ret = true;
                    popState();
                }
                break;
            }
            default: {
                break;
            }
        }
        return ret;
    }

    public final void drawTitle(Graphics g, int x, int y, int width, int height, int font, int style, int color, int border) {
        if (title != null) {
            // The title is laid out once and reused until setTitle replaces it.
            if (titleLayout == null) {
                titleLayout = Gfx.layoutText(titleLayout, title, 2, 0, y, width, height, 3, 1, color, border);
            }
            Gfx.drawCachedText(g, titleLayout, title, 2);
            Gfx.restoreClip(g);
        }
    }

    public final void drawText(Graphics g, String text, int maxLines, int anchor, int style, int color, int border, boolean selected) {
        // The selected item of the active menu, while the view is at rest, is drawn from the
        // shared textCache; every other case draws the text directly.
        if (selected && !scrolling && HG.getActiveMenu() == this) {
            if (!textDirty) {
                textDirty = true;
                textCache = Gfx.layoutText(textCache, text, 2, Menu.drawX, Menu.drawY, Menu.drawWidth, Menu.drawHeight, 3, style, color, border);
            }
            Gfx.drawCachedText(g, textCache, text, 2);
            Gfx.restoreClip(g);
        } else {
            // Clips to the item's column over the full viewport height, so text spilling past the
            // slot vertically is still drawn inside the viewport.
            g.setClip(Menu.drawX, viewportTop, Menu.drawWidth, viewportHeight);
            int x = Menu.drawX;
            int y = Menu.drawCenterY;
            // Text narrower than the slot is drawn from the slot's middle with the caller's
            // anchor; wider text is drawn from the left edge with anchor 6.
            if (Gfx.textWidth(text, Gfx.font(2)) < Menu.drawWidth) {
                x += Menu.drawWidth / 2;
            } else {
                anchor = 6;
            }
            // For style 1, selected text is shifted 1 pixel left.
            if (style == 1 && selected) {
                --x;
            }
            Gfx.drawText(g, x, y, text, 2, anchor, style, color, border);
        }
    }

    public final void drawCenteredText(Graphics g, String text, int maxLines, int anchor, int style, int color, int border, int y) {
        String[] lines = new String[1];
        lines[0] = text;
        int lineAnchor = 17;
        int x = Menu.drawX;
        // 17 has bit 1 set, so x is the midpoint of viewportLeft and viewportRight.
        if ((lineAnchor & 1) != 0) {
            x = (viewportLeft + viewportRight) / 2;
        } else if ((lineAnchor & 8) != 0) {
            x = viewportRight;
        }
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                Gfx.drawText(g, x, y + i * Gfx.getLineHeight(2), lines[i], 2, lineAnchor, style, color, border);
            }
        }
    }

    public final void drawLines(Graphics g, String[] lines, int font, int anchor, int style, int color, int border) {
        drawLinesRange(g, lines, 0, lines.length, font, anchor, style, color, border);
    }

    /**
     * Bit 1 of anchor measures x from the slot's middle and bit 8 from its right edge. Lines start
     * at drawY, one line height apart.
     */
    public final void drawLinesRange(Graphics g, String[] lines, int start, int count, int font, int anchor, int style, int color, int border) {
        int lineHeight = Gfx.getLineHeight(font);
        int countEnd = start + count;
        int x = Menu.drawX;
        int y0 = Menu.drawY;
        if ((anchor & 1) != 0) {
            x += Menu.drawWidth / 2;
        } else if ((anchor & 8) != 0) {
            x += Menu.drawWidth;
        }
        if (countEnd > lines.length) {
            countEnd = lines.length;
        }
        for (int i = start; i < countEnd; i++) {
            // Lines that end at or above viewportTop are skipped, and drawing stops once y passes
            // viewportBottom.
            if (y0 + lineHeight > viewportTop) {
                Gfx.drawText(g, x, y0, lines[i], font, anchor, style, color, border);
            }
            y0 += lineHeight;
            if (y0 > viewportBottom) {
                break;
            }
        }
    }
}
