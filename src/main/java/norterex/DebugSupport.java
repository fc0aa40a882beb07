package norterex;

import org.eclipse.swt.graphics.Device;

/**
 * Turns on the debug checks of the UI toolkit for debug runs.
 */
public final class DebugSupport {

    private DebugSupport() {
    }

    public static void init() {
        Device.DEBUG = true;
        LogFactory.get("norterex.debug").info("debug mode: SWT debug checks enabled");
    }
}
