package norterex;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/**
 * Lets walks that poll for cancellation stop when a progress monitor is cancelled.
 */
public final class MonitorAdapter implements CancellableMonitor {

    @NotNull
    private final ProgressMonitor monitor;

    public MonitorAdapter(@NotNull ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Throws GitException, undeclared, when the monitor was cancelled.
     */
    @Override
    @SneakyThrows
    public void checkCancelled() {
        if (monitor.isCancelled()) {
            throw new GitException();
        }
    }
}
