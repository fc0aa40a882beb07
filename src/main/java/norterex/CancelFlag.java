package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A cancel token that is set by calling cancel(); a flag that is not cancellable ignores it.
 */
public final class CancelFlag implements CancelToken {

    private final boolean cancellable;
    private volatile boolean cancelled;

    private CancelFlag(boolean cancellable) {
        this.cancellable = cancellable;
    }

    @NotNull
    public static CancelFlag create(boolean cancellable) {
        return new CancelFlag(cancellable);
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void cancel() {
        if (cancellable) {
            cancelled = true;
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }
}
