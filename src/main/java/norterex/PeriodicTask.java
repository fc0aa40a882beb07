package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * A check that runs on the UI thread at a fixed interval for as long as its owner view exists.
 */
public abstract class PeriodicTask {

    private final int intervalMillis;
    @NotNull
    private final RefreshContext owner;
    private volatile boolean active;

    /**
     * @param start whether checking starts right away; otherwise it starts with the first
     *              requestCheck
     */
    protected PeriodicTask(int intervalMillis, boolean start, @NotNull RefreshContext owner) {
        this.intervalMillis = intervalMillis;
        this.owner = owner;
        if (start) {
            schedule();
        }
    }

    protected abstract void check();

    /**
     * Runs a check soon, and keeps checking periodically afterwards.
     */
    protected final void requestCheck() {
        final Display display = Display.getDefault();
        display.asyncExec(this::runCheck);
        if (!active) {
            schedule();
        }
    }

    private void schedule() {
        active = true;
        final Display display = Display.getDefault();
        display.asyncExec(() -> display.timerExec(intervalMillis, this::tick));
    }

    private void tick() {
        if (owner.isDisposed()) {
            active = false;
            return;
        }
        runCheck();
        Display.getDefault().timerExec(intervalMillis, this::tick);
    }

    private void runCheck() {
        if (!owner.isDisposed()) {
            check();
        }
    }
}
