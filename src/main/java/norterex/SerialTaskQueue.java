package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the queued work of one repository on an executor, one task after the other. Cancelling
 * drops the work that has not started yet.
 */
public final class SerialTaskQueue implements TaskHandle {
    @NotNull
    private final Executor executor;
    private final Deque<Runnable> pending = new ArrayDeque<>();
    private boolean running;

    public SerialTaskQueue(@NotNull Executor executor) {
        this.executor = executor;
    }

    public synchronized void enqueue(@NotNull Runnable task) {
        pending.add(task);
        if (!running) {
            running = true;
            executor.execute(this::runNext);
        }
    }

    /**
     * Whether a task runs or waits.
     */
    public synchronized boolean isBusy() {
        return running;
    }

    @Override
    public synchronized void cancel() {
        pending.clear();
    }

    private void runNext() {
        final Runnable task;
        synchronized (this) {
            task = pending.poll();
            if (task == null) {
                running = false;
                return;
            }
        }
        try {
            task.run();
        } finally {
            executor.execute(this::runNext);
        }
    }
}
