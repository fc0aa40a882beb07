package norterex;

/**
 * Flushes pending work once a delay has passed after it was started. With busy sleep the
 * waiting thread sleeps in short steps instead of one long sleep.
 */
public abstract class DelayTimer {
    private static final long SLEEP_STEP_MS = 50;

    private final long delayMS;
    private final boolean busySleep;
    private boolean running;

    protected DelayTimer(long delayMS, boolean busySleep) {
        this.delayMS = delayMS;
        this.busySleep = busySleep;
    }

    /** Called in the timer's thread when the delay has passed. */
    protected abstract void flushPendingRefreshes();

    public final synchronized boolean isRunning() {
        return running;
    }

    /** Starts the delay, unless it is already running. */
    public final synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        final Thread thread = new Thread(this::runDelay, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    private void runDelay() {
        try {
            if (busySleep) {
                final long end = System.currentTimeMillis() + delayMS;
                for (long left = delayMS; left > 0; left = end - System.currentTimeMillis()) {
                    Thread.sleep(Math.min(left, SLEEP_STEP_MS));
                }
            } else {
                Thread.sleep(delayMS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            synchronized (this) {
                running = false;
            }
        }
        flushPendingRefreshes();
    }
}
