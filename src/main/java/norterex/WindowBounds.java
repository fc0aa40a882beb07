package norterex;

import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The remembered position, size and mode of a window, together with the client area of the
 * monitor it was on.
 */
public final class WindowBounds {
    @Nullable
    private Rectangle bounds;
    @Nullable
    private Rectangle monitorArea;
    @NotNull
    private WindowMode mode = WindowMode.normal;

    /**
     * The remembered rectangle, or null when none is remembered or the monitor it was on is gone.
     */
    @Nullable
    public Rectangle getBounds(@NotNull Shell shell) {
        if (bounds == null) {
            return null;
        }
        if (monitorArea != null) {
            boolean monitorFound = false;
            for (Monitor monitor : shell.getDisplay().getMonitors()) {
                if (monitorArea.equals(monitor.getClientArea())) {
                    monitorFound = true;
                    break;
                }
            }
            if (!monitorFound) {
                return null;
            }
        }
        return new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
    }

    public void setBounds(@NotNull Rectangle bounds, @NotNull Rectangle monitorArea) {
        this.bounds = new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height);
        this.monitorArea = new Rectangle(monitorArea.x, monitorArea.y, monitorArea.width, monitorArea.height);
    }

    @NotNull
    public WindowMode getMode() {
        return mode;
    }

    public void setMode(@NotNull WindowMode mode) {
        this.mode = mode;
    }
}
