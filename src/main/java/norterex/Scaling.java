package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

/**
 * The zoom of the primary monitor as a whole factor, at least 1 (2 for 200 %).
 */
public final class Scaling {

    private static final Scaling INSTANCE = new Scaling();

    private Scaling() {
    }

    public static Scaling instance() {
        return INSTANCE;
    }

    public int factor() {
        final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        final Monitor monitor = display.getPrimaryMonitor();
        return monitor != null ? Math.max(1, Math.round(monitor.getZoom() / 100f)) : 1;
    }
}
