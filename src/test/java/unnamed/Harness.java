package unnamed;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.microemu.MIDletBridge;

import hg.HG;

import static org.junit.Assert.assertTrue;

/**
 * Test set-up: the in-process device, and two ways to run the game. start() runs the MIDlet with its
 * own frame thread (keys through the canvas, conditions polled); level(n) loads a level the way
 * loader 2 does and frames(n) then drives GameEngine.update with a fixed frame time, without the
 * thread. Each test class runs in its own JVM (surefire reuseForks=false).
 */
public final class Harness {
    public static HG start() throws Exception {
        MicroEmuTestSupport.init("td.jad");
        HG midlet = new HG();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        waitFor("first menu", () -> HG.loadEnd && HG.getActiveMenu() != null);
        return midlet;
    }

    /** Presses and releases a device key, then lets the frame thread handle it. */
    public static void press(int keyCode) throws Exception {
        key("keyPressed", keyCode);
        key("keyReleased", keyCode);
        Thread.sleep(200);
    }

    /**
     * Queues a press and a release of each key at once (typed faster than press allows), then
     * returns when the frame thread has run the frame that handles them.
     */
    public static void tap(int... keyCodes) throws Exception {
        for (int keyCode : keyCodes) {
            key("keyPressed", keyCode);
            key("keyReleased", keyCode);
        }
        for (int i = 0; i < 2; i++) {
            long frame = HG.NOW;
            waitFor("a frame", () -> HG.NOW != frame);
        }
    }

    private static void key(String name, int keyCode) throws Exception {
        Method m = Canvas.class.getDeclaredMethod(name, int.class);
        m.setAccessible(true);
        m.invoke(HG.canvas, keyCode);
    }

    public static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Boots the game data (loaders 0 and 1) without the frame thread. */
    public static void boot() throws Exception {
        MicroEmuTestSupport.init("td.jad");
        HG.instance = new HG();
        Gfx.init(240, 320);
        GameEngine.initState(0);
        GameEngine.initState(1);
    }

    /** Loads level n as loader 2 does and sets the state it returns (1: play). */
    public static void level(int n) {
        GameEngine.level = n;
        int next = GameEngine.initState(2);
        HG.setState(next & 0xFFF);
    }

    /** Runs n frames of 100 ms. */
    public static void frames(int n) {
        for (int i = 0; i < n; i++) {
            HG.CURRENT_DELAY = 100;
            HG.NOW += 100;
            GameEngine.update();
        }
    }
}
