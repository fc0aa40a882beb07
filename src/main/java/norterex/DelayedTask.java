package norterex;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that runs once a delay after it was started, on a timer thread of its own (a daemon
 * thread if asked for). A task that belongs to a view runs on the display thread instead, and not
 * at all once the view is disposed. Restarting puts a pending run off by the whole delay again.
 */
public abstract class DelayedTask {

    private final long delay;
    private final boolean daemon;
    @Nullable
    private final ViewBase view;
    @Nullable
    private Timer timer;

    protected DelayedTask(long delay, boolean daemon) {
        this(delay, daemon, null);
    }

    protected DelayedTask(long delay, boolean daemon, @Nullable ViewBase view) {
        this.delay = delay;
        this.daemon = daemon;
        this.view = view;
    }

    protected abstract void runTask();

    /** Schedules the run; a run that is still pending stays scheduled as well. */
    public final synchronized void start() {
        final Timer newTimer = new Timer("delayed-task", daemon);
        timer = newTimer;
        newTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                newTimer.cancel();
                fire();
            }
        }, Math.max(0, delay));
    }

    /** Drops a pending run and schedules a new one. */
    public final synchronized void restart() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        start();
    }

    private void fire() {
        if (view == null) {
            runTask();
            return;
        }
        final Display display = Display.getDefault();
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            if (!view.isDisposed()) {
                runTask();
            }
        });
    }
}
