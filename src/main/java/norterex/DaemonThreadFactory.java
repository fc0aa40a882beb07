package norterex;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

/**
 * Makes daemon threads, so pooled helper threads never keep the application alive.
 */
public final class DaemonThreadFactory implements ThreadFactory {
    private static final AtomicInteger COUNT = new AtomicInteger();

    @NotNull
    @Override
    public Thread newThread(@NotNull Runnable runnable) {
        final Thread thread = new Thread(runnable, "norterex-daemon-" + COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
