package norterex;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

/**
 * Runs onTick on a background thread once the delay has passed, and again after each delay if it
 * repeats, until stopped. Starting a running timer restarts the wait with the current delay.
 */
public abstract class DelayTimer {
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        final Thread thread = new Thread(runnable, "Delay Timer");
        thread.setDaemon(true);
        return thread;
    });

    private final boolean repeats;
    private int delayMillis;
    @Nullable
    private ScheduledFuture<?> pending;

    protected DelayTimer(boolean repeats) {
        this.repeats = repeats;
    }

    protected DelayTimer(long delayMillis, boolean repeats) {
        this(repeats);
        this.delayMillis = (int) delayMillis;
    }

    protected abstract void onTick();

    public synchronized void setDelay(int delayMillis) {
        this.delayMillis = delayMillis;
    }

    public synchronized void start() {
        stop();
        pending = repeats
                  ? SCHEDULER.scheduleWithFixedDelay(this::onTick, delayMillis, Math.max(1, delayMillis), TimeUnit.MILLISECONDS)
                  : SCHEDULER.schedule(this::onTick, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** Whether a tick is still to come. */
    public synchronized boolean isRunning() {
        return pending != null && !pending.isDone();
    }

    public synchronized void stop() {
        if (pending != null) {
            pending.cancel(false);
            pending = null;
        }
    }
}
