package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs scheduled work on the UI thread after a delay; work scheduled while earlier work is still
 * pending stands for it, so only the latest runs. flush runs it at once. Nothing runs any more
 * once the control is disposed.
 */
public final class DelayedExecutor {

    private final int delayMillis;
    @NotNull
    private final Control control;
    @Nullable
    private Runnable pending;
    private final Runnable timer = this::flush;

    public DelayedExecutor(int delayMillis, @NotNull Control control) {
        this.delayMillis = delayMillis;
        this.control = control;
    }

    public void schedule(@NotNull Runnable runnable) {
        final boolean first;
        synchronized (this) {
            first = pending == null;
            pending = runnable;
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
        final Runnable runnable;
        synchronized (this) {
            runnable = pending;
            pending = null;
        }
        if (control.isDisposed()) {
            return;
        }
        control.getDisplay().timerExec(-1, timer);
        if (runnable != null) {
            runnable.run();
        }
    }
}
