/*
 * Builds the in-process emulator once per JVM. The first init creates an off-screen display and a
 * context that serves resources from the test classpath, refuses platform requests and supplies
 * the input, display and font parts. It then loads the JAD into a Common and sets parameters.
 * Later calls return that same Common and ignore their arguments, and synchronized keeps
 * concurrent first calls from building two.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Minimal in-process MicroEmulator set-up for JUnit (no window, no DISPLAY needed).
 * Same wiring as org.microemu.app.Headless, but keeps a handle on the off-screen display.
 */
public final class MicroEmuTestSupport {
    public static NoUiDisplayComponent display;
    public static Common common;

    public static synchronized Common init(final String jadFile, String... extraArgs) {
        // A second Harness.start in the same JVM reaches here and reuses the first set-up,
        // whatever file or arguments it passes.
        if (common != null) return common;
        display = new NoUiDisplayComponent();
        EmulatorContext ctx = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();
            public DisplayComponent getDisplayComponent() { return display; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public InputStream getResourceAsStream(String name) { return MicroEmuTestSupport.class.getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        // anonymous subclass only to reach the protected 'jad' field (feeds MIDlet.getAppProperty)
        common = new Common(ctx) {{
            if (jadFile != null) {
                // The JAD path is opened from the file system relative to the working directory,
                // not the classpath; an IOException is rethrown as RuntimeException.
                try (InputStream in = new FileInputStream(new File(jadFile))) { jad.read(in); }
                catch (IOException e) { throw new RuntimeException(e); }
            }
        }};
        // "--rms memory" keeps record stores in memory, so each forked test JVM starts with none
        // stored; extra arguments follow it.
        List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory"));
        args.addAll(Arrays.asList(extraArgs));
        common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
        return common;
    }
}
