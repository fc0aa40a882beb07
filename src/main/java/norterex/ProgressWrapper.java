package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The monitor of an operation that also shows in a progress sink: text and progress go to both,
 * and cancelling either cancels the operation.
 */
public final class ProgressWrapper implements ProgressMonitor {
    @NotNull
    private final ProgressMonitor monitor;
    @NotNull
    private final ProgressSink sink;

    public ProgressWrapper(@NotNull ProgressMonitor monitor, @NotNull ProgressSink sink) {
        this.monitor = monitor;
        this.sink = sink;
    }

    @Override
    public boolean isCancelled() {
        return monitor.isCancelled() || sink.isCancelled();
    }

    @Override
    public void setCancelled(boolean cancelled) {
        monitor.setCancelled(cancelled);
        sink.setCancelled(cancelled);
    }

    @Override
    public void setText(@NotNull String text) {
        monitor.setText(text);
        sink.setText(text);
    }

    @Override
    public void setProgress(long done, long max) {
        monitor.setProgress(done, max);
        sink.setProgress(done, max);
    }
}
