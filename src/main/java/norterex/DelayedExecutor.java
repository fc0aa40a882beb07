package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Runs scheduled work on the UI thread after a delay, all of it in the order it was scheduled;
 * flush runs what is pending at once. Nothing runs any more once the control is disposed.
 */
public final class DelayedExecutor {

    private final int delayMillis;
    @NotNull
    private final Control control;
    private final List<Runnable> pending = new ArrayList<>();
    private final Runnable timer = this::flush;

    public DelayedExecutor(int delayMillis, @NotNull Control control) {
        this.delayMillis = delayMillis;
        this.control = control;
    }

    public void schedule(@NotNull Runnable runnable) {
        final boolean first;
        synchronized (pending) {
            first = pending.isEmpty();
            pending.add(runnable);
        }
        if (first && !control.isDisposed()) {
            control.getDisplay().asyncExec(() -> {
                if (!control.isDisposed()) {
                    control.getDisplay().timerExec(delayMillis, timer);
                }
            });
        }
    }

    /**
     * Runs the pending work now; must be called on the UI thread.
     */
    public void flush() {
        final List<Runnable> runnables;
        synchronized (pending) {
            runnables = new ArrayList<>(pending);
            pending.clear();
        }
        if (control.isDisposed()) {
            return;
        }
        control.getDisplay().timerExec(-1, timer);
        for (Runnable runnable : runnables) {
            runnable.run();
        }
    }
}
