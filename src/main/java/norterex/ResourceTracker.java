package norterex;

import org.eclipse.swt.graphics.DeviceData;
import org.eclipse.swt.widgets.Display;

/**
 * Debug aid: logs every minute how many graphics resources the display holds, so leaks show as
 * a growing number. The count needs SWT's resource tracking (DeviceData.tracking).
 */
public final class ResourceTracker {

    private static final int INTERVAL_MS = 60 * 1000;

    private ResourceTracker() {
    }

    public static void init() {
        Display display = Display.getDefault();
        Log log = LogFactory.get("norterex.resources");
        Runnable[] check = new Runnable[1];
        check[0] = () -> {
            if (display.isDisposed()) {
                return;
            }
            DeviceData data = display.getDeviceData();
            if (!data.tracking) {
                log.info("resource tracking is off");
                return;
            }
            log.info("allocated graphics resources: " + data.objects.length);
            display.timerExec(INTERVAL_MS, check[0]);
        };
        display.timerExec(INTERVAL_MS, check[0]);
    }
}
