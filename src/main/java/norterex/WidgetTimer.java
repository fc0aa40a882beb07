package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * A timer on the UI thread that calls {@link #tick()} after an interval, repeatedly if persistent.
 * It stops by itself once its widget is disposed.
 */
public abstract class WidgetTimer {

    private final int interval;
    private final boolean persistent;
    @NotNull
    private final Widget widget;
    private final Runnable runnable = this::run;
    private boolean running;

    protected WidgetTimer(int interval, boolean persistent, @NotNull Widget widget) {
        this.interval = interval;
        this.persistent = persistent;
        this.widget = widget;
    }

    /**
     * Called on the UI thread when the interval has passed.
     */
    protected abstract void tick();

    /**
     * Starts the timer; must run on the UI thread.
     */
    public void start() {
        running = true;
        widget.getDisplay().timerExec(interval, runnable);
    }

    /**
     * Stops the timer; no further ticks follow.
     */
    public void stop() {
        running = false;
        if (!widget.isDisposed()) {
            widget.getDisplay().timerExec(-1, runnable);
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void run() {
        if (!running || widget.isDisposed()) {
            running = false;
            return;
        }
        if (!persistent) {
            running = false;
        }
        tick();
        if (running && persistent && !widget.isDisposed()) {
            Display display = widget.getDisplay();
            display.timerExec(interval, runnable);
        }
    }
}
