package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A progress monitor that keeps the last reported text and progress, e.g. for a progress bar
 * that is built later; it may be cancelled from outside if it is cancellable.
 */
public final class ProgressSink implements ProgressMonitor {

    private final boolean cancellable;
    private volatile boolean cancelled;
    @Nullable
    private volatile String text;
    private volatile long done;
    private volatile long total;

    private ProgressSink(boolean cancellable) {
        this.cancellable = cancellable;
    }

    @NotNull
    public static ProgressSink create(boolean cancellable) {
        return new ProgressSink(cancellable);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        if (cancellable) {
            this.cancelled = cancelled;
        }
    }

    @Override
    public void setText(@NotNull String text) {
        this.text = text;
    }

    @Override
    public void setProgress(long done, long total) {
        this.done = done;
        this.total = total;
    }

    @Nullable
    public String getText() {
        return text;
    }

    public long getDone() {
        return done;
    }

    public long getTotal() {
        return total;
    }
}
