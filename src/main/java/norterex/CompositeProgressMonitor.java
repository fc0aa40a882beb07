package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One monitor for several: the process counts as cancelled as soon as one of them is cancelled or
 * has received more output than it accepts; reports go to all of them.
 */
public final class CompositeProgressMonitor implements ProgressMonitor {

    @NotNull
    private final List<ProgressMonitor> monitors;

    public CompositeProgressMonitor(@NotNull ProgressMonitor... monitors) {
        this.monitors = Arrays.asList(monitors);
    }

    @Override
    public boolean isCancelled() {
        for (ProgressMonitor monitor : monitors) {
            if (monitor.isCancelled() || monitor.isExceeded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isExceeded() {
        for (ProgressMonitor monitor : monitors) {
            if (monitor.isExceeded()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        for (ProgressMonitor monitor : monitors) {
            monitor.setCancelled(cancelled);
        }
    }

    @Override
    public void setText(@NotNull String text) {
        for (ProgressMonitor monitor : monitors) {
            monitor.setText(text);
        }
    }

    @Override
    public void setProgress(long done, long max) {
        for (ProgressMonitor monitor : monitors) {
            monitor.setProgress(done, max);
        }
    }
}
