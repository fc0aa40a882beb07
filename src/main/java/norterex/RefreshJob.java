package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a job in the UI thread a delay after it was scheduled; scheduling again while it waits
 * starts the delay anew when resubscribe is set, else it is ignored. Nothing runs once the
 * control is disposed.
 */
public abstract class RefreshJob {
    private final int delayTime;
    private final boolean resubscribe;
    private final Control control;
    private Runnable pending;

    protected RefreshJob(int delayTime, boolean resubscribe, @NotNull Control control) {
        this.delayTime = delayTime;
        this.resubscribe = resubscribe;
        this.control = control;
    }

    protected abstract void runJob();

    /** Schedules the job; may be called from any thread. */
    public final void schedule() {
        if (control.isDisposed()) {
            return;
        }
        control.getDisplay().asyncExec(this::scheduleInUi);
    }

    private void scheduleInUi() {
        if (control.isDisposed()) {
            return;
        }
        if (pending != null) {
            if (!resubscribe) {
                return;
            }
            control.getDisplay().timerExec(-1, pending);
        }
        final Runnable job = new Runnable() {
            @Override
            public void run() {
                if (pending == this) {
                    pending = null;
                }
                if (!control.isDisposed()) {
                    runJob();
                }
            }
        };
        pending = job;
        control.getDisplay().timerExec(delayTime, job);
    }
}
