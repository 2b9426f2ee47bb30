/*
 * Builds one shared MicroEmulator Common with no window and with record stores held in memory, so
 * game classes that use RecordStore, Image and fonts can run under JUnit. The first start() call
 * creates the context and the device, and every later call returns that same object.
 */
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Starts MicroEmulator headless once for the tests, as its own Headless does: RMS in memory and
 * its J2SE device, so that the real classes can use RecordStore and Image with no display.
 */
public final class Emulator {

    /**
     * Null until the first start(). The class lock on start() keeps two test threads from building
     * it twice.
     */
    private static Common common;

    public static synchronized Common start() {
        if (common == null) {
            // The context gives the emulator a display component with no window, the J2SE input,
            // display and font classes, and resources from the test classpath. platformRequest
            // always refuses.
            EmulatorContext context = new EmulatorContext() {
                private final DisplayComponent displayComponent = new NoUiDisplayComponent();
                private final InputMethod inputMethod = new J2SEInputMethod();
                private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
                private final FontManager fontManager = new J2SEFontManager();

                public DisplayComponent getDisplayComponent() { return displayComponent; }
                public InputMethod getDeviceInputMethod() { return inputMethod; }
                public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
                public FontManager getDeviceFontManager() { return fontManager; }
                public InputStream getResourceAsStream(String name) { return Emulator.class.getResourceAsStream(name); }
                public boolean platformRequest(String url) { return false; }
            };
            common = new Common(context);
            List params = new ArrayList();
            // "--rms memory" keeps record stores in memory, so they last only as long as the JVM.
            params.add("--rms");
            params.add("memory");
            // Loads the emulator's default device description and runs it as a J2SE device.
            common.initParams(params, new DeviceEntry("Default device", null,
                    "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        }
        return common;
    }
}
