package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.Nullable;

/**
 * Work run on the UI thread a delay after it is triggered, coalescing triggers that come in
 * meanwhile; it can also run repeatedly at an interval once started. It stops for good when its
 * owner view is disposed.
 */
public abstract class ScheduledTask {

    private final int delayMillis;
    private final boolean restartOnTrigger;
    @Nullable
    private final ViewBase owner;
    private long intervalMillis;
    // Counts schedulings; a timer only runs the task if it is still the latest one.
    private int generation;
    private boolean pending;

    /**
     * @param delayMillis      how long after a trigger the task runs
     * @param restartOnTrigger whether a trigger while the task is pending starts the delay anew
     * @param owner            the view the task works for, null if none
     */
    protected ScheduledTask(int delayMillis, boolean restartOnTrigger, @Nullable ViewBase owner) {
        this.delayMillis = delayMillis;
        this.restartOnTrigger = restartOnTrigger;
        this.owner = owner;
    }

    /** The work; runs on the UI thread. */
    protected abstract void execute();

    /** The interval of repeated runs after start; 0 runs the task once. */
    public void setIntervalMillis(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    /** Runs the task after its delay, then every interval if one is set. */
    public void start() {
        trigger();
    }

    /** Runs the task after the delay; may be called from any thread. */
    public void trigger() {
        final Display display = Display.getDefault();
        display.asyncExec(() -> schedule(display, delayMillis, true));
    }

    private void schedule(Display display, long delay, boolean triggered) {
        if (isOwnerDisposed()) {
            return;
        }
        if (pending && triggered && !restartOnTrigger) {
            return;
        }
        pending = true;
        final int current = ++generation;
        display.timerExec((int) Math.min(delay, Integer.MAX_VALUE), () -> {
            if (current != generation || isOwnerDisposed()) {
                return;
            }
            pending = false;
            execute();
            if (intervalMillis > 0) {
                schedule(display, intervalMillis, false);
            }
        });
    }

    private boolean isOwnerDisposed() {
        return owner != null && owner.isDisposed();
    }
}
