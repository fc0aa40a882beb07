package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Runs onTick on the UI thread after the interval, and again after each interval if it repeats,
 * until stopped or the widget is disposed. start and stop may be called from any thread.
 */
public abstract class UiTimer {
    private final int intervalMillis;
    private final boolean repeats;
    private final Widget widget;
    private final Runnable tick = this::tick;
    private boolean running;

    protected UiTimer(int intervalMillis, boolean repeats, @NotNull Widget widget) {
        this.intervalMillis = intervalMillis;
        this.repeats = repeats;
        this.widget = widget;
    }

    protected abstract void onTick();

    /** Schedules the next tick; does nothing while the timer already runs. */
    public final void start() {
        synchronized (this) {
            if (running) {
                return;
            }
            running = true;
        }
        if (widget.isDisposed()) {
            return;
        }
        final Display display = widget.getDisplay();
        display.asyncExec(() -> {
            if (!widget.isDisposed()) {
                display.timerExec(intervalMillis, tick);
            }
        });
    }

    public final void stop() {
        synchronized (this) {
            if (!running) {
                return;
            }
            running = false;
        }
        if (widget.isDisposed()) {
            return;
        }
        final Display display = widget.getDisplay();
        display.asyncExec(() -> {
            if (!display.isDisposed()) {
                display.timerExec(-1, tick);
            }
        });
    }

    /** Same as stop: a pending tick does not run. */
    public final void cancel() {
        stop();
    }

    private void tick() {
        synchronized (this) {
            if (!running) {
                return;
            }
            if (!repeats) {
                running = false;
            }
        }
        if (widget.isDisposed()) {
            return;
        }
        onTick();
        if (repeats) {
            synchronized (this) {
                if (!running) {
                    return;
                }
            }
            widget.getDisplay().timerExec(intervalMillis, tick);
        }
    }
}
