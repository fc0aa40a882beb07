package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs flush on the UI thread at most once per delay, however often it is scheduled; a cyclic
 * throttle keeps flushing at that pace until the view is disposed. Nothing runs while the view
 * is disposed.
 */
public abstract class ThrottleBase {
    private final int minDelay;
    private final boolean cyclic;
    @NotNull
    private final ViewBase view;
    private boolean pending;
    private long lastFlush;

    protected ThrottleBase(int minDelay, boolean cyclic, @NotNull ViewBase view) {
        this.minDelay = minDelay;
        this.cyclic = cyclic;
        this.view = view;
    }

    protected abstract void flush();

    /** Asks for a flush; it runs once the delay since the last one has passed. */
    public void schedule() {
        final long wait;
        synchronized (this) {
            if (pending) {
                return;
            }
            pending = true;
            wait = Math.max(0, lastFlush + minDelay - System.currentTimeMillis());
        }
        final Display display = Display.getDefault();
        display.asyncExec(() -> display.timerExec((int) wait, this::run));
    }

    private void run() {
        synchronized (this) {
            pending = false;
            lastFlush = System.currentTimeMillis();
        }
        if (view.isDisposed()) {
            return;
        }
        flush();
        if (cyclic) {
            schedule();
        }
    }
}
