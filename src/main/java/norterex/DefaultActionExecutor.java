/*
 * Queues UI work asynchronously on the default SWT display, dropping it once that display is
 * disposed, and hands background work to a cached pool of daemon threads, which do not keep the
 * JVM running, logging any runtime failure there.
 */
package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs UI work on the default display and background work on a pool of daemon threads.
 */
public final class DefaultActionExecutor implements ActionExecutor {

    private final AtomicInteger threadCount = new AtomicInteger();
    /**
     * The cached pool reuses idle threads and starts a new one when none is free; the counter
     * names them background-1, background-2 and so on.
     */
    private final ExecutorService background = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "background-" + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void runOnUi(@NotNull Runnable runnable) {
        Display display = Display.getDefault();
        if (!display.isDisposed()) {
            display.asyncExec(runnable);
        }
    }

    @Override
    public void runInBackground(@NotNull Runnable runnable) {
        background.execute(() -> {
            try {
                runnable.run();
            } catch (RuntimeException e) {
                LogFactory.get("norterex.background").error("background action failed", e);
            }
        });
    }
}
