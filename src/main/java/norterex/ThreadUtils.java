package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Waiting without InterruptedException: an interrupt ends the wait and stays set on the thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Waits until the monitor is notified; the caller must hold it.
     */
    public static void waitFor(@NotNull Object monitor) {
        try {
            monitor.wait();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
