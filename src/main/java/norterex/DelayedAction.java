package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs {@link #onUpdate()} on the UI thread some time after it was triggered, from any thread;
 * triggers that arrive meanwhile are merged into one update. No updates run once the view is
 * disposed.
 */
public abstract class DelayedAction {

    private final int delayMillis;
    private final boolean merge;
    @NotNull
    private final ViewBase view;
    private boolean scheduled;

    /**
     * @param merge whether triggers while an update is pending are merged into it
     */
    protected DelayedAction(int delayMillis, boolean merge, @NotNull ViewBase view) {
        this.delayMillis = delayMillis;
        this.merge = merge;
        this.view = view;
    }

    /**
     * Called on the UI thread to do the update.
     */
    protected abstract void onUpdate();

    /**
     * Schedules an update.
     *
     * @param delayed whether to wait for the delay, else the update runs as soon as possible
     */
    public final void trigger(boolean delayed) {
        synchronized (this) {
            if (merge && scheduled) {
                return;
            }
            scheduled = true;
        }
        final Display display = Display.getDefault();
        display.asyncExec(() -> display.timerExec(delayed ? delayMillis : 0, this::run));
    }

    private void run() {
        synchronized (this) {
            scheduled = false;
        }
        if (!view.isDisposed()) {
            onUpdate();
        }
    }
}
