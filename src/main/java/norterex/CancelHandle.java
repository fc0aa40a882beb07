package norterex;

/**
 * Cancellation shared by a running task and the control that cancels it; cancel only has an
 * effect while the task is marked cancelable.
 */
public final class CancelHandle implements CancelToken {
    private boolean cancelable;
    private boolean cancelled;

    public synchronized void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public synchronized void cancel() {
        if (cancelable) {
            cancelled = true;
        }
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
