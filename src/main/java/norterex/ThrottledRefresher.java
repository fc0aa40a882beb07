package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs onRefresh on the UI thread a delay after schedule was called; several calls within the
 * delay cause one refresh. With restartOnSchedule every call starts the delay again, otherwise the
 * refresh runs one delay after the first call. Nothing runs once the view is disposed.
 */
public abstract class ThrottledRefresher {
    private final int delay;
    private final boolean restartOnSchedule;
    @NotNull
    private final ViewBase view;
    private boolean scheduled;
    private long generation;

    protected ThrottledRefresher(int delay, boolean restartOnSchedule, @NotNull ViewBase view) {
        this.delay = delay;
        this.restartOnSchedule = restartOnSchedule;
        this.view = view;
    }

    protected abstract void onRefresh();

    public void schedule() {
        final long current;
        synchronized (this) {
            if (scheduled && !restartOnSchedule) {
                return;
            }
            scheduled = true;
            current = ++generation;
        }

        Display display = Display.getDefault();
        display.asyncExec(() -> display.timerExec(delay, () -> fire(current)));
    }

    /**
     * Drops a scheduled refresh.
     */
    public void cancel() {
        synchronized (this) {
            generation++;
            scheduled = false;
        }
    }

    private void fire(long scheduledGeneration) {
        synchronized (this) {
            if (scheduledGeneration != generation) {
                return;
            }
            scheduled = false;
        }
        if (!view.isDisposed()) {
            onRefresh();
        }
    }
}
