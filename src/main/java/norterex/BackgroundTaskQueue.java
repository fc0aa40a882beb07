/*
 * Serializes background tasks. schedule appends to a FIFO deque and starts the chain only when
 * nothing runs. startNext pops the head, records its monitor as running and hands it to the
 * executor, whose finally block calls startNext again until the deque is empty, then running
 * becomes null. clear empties the deque and flags the running task's monitor; that task stops only
 * if it checks isCancelled.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs background tasks one after the other on an executor. Clearing the queue drops the waiting
 * tasks and cancels the running one.
 */
public final class BackgroundTaskQueue implements JobScheduler {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.background");

    @NotNull
    private final BackgroundContext executor;
    private final Deque<RefListFilter> waiting = new ArrayDeque<>();
    @Nullable
    private CancellableMonitor running;

    public BackgroundTaskQueue(@NotNull BackgroundContext executor) {
        this.executor = executor;
    }

    /**
     * Queues the task; it runs once all earlier tasks are done.
     */
    public synchronized void schedule(@NotNull RefListFilter task) {
        waiting.addLast(task);
        // A non-null running means an active chain will reach this task on its own.
        if (running == null) {
            startNext();
        }
    }

    @Override
    public void schedule(@NotNull String title, @NotNull Consumer<ProgressMonitor> job) {
        schedule(new RefListFilter() {
            @Override
            public String getName() {
                return title;
            }

            @Override
            public void run(@NotNull ProgressMonitor monitor) {
                job.accept(monitor);
            }
        });
    }

    /**
     * Drops the waiting tasks and cancels the running one.
     */
    public synchronized void clear() {
        waiting.clear();
        if (running != null) {
            running.setCancelled(true);
        }
    }

    private synchronized void startNext() {
        final RefListFilter task = waiting.pollFirst();
        if (task == null) {
            // Resetting running lets the next schedule restart the chain.
            running = null;
            return;
        }
        final CancellableMonitor monitor = new CancellableMonitor();
        running = monitor;
        executor.execute(() -> {
            try {
                task.run(monitor);
            } catch (MissingCredentialsException e) {
                // Missing credentials count as a user cancel, so they are only logged at debug
                // level.
                LOG.debug("Task '" + task.getName() + "' cancelled.");
            } catch (RuntimeException e) {
                LOG.error("Task '" + task.getName() + "' failed.", e);
            } finally {
                // In finally so a failing task still passes the turn on; it runs on the executor
                // thread and takes the lock there.
                startNext();
            }
        });
    }

    /**
     * A fresh monitor per task, so cancelling one task never flags the tasks queued after it.
     */
    private static final class CancellableMonitor implements ProgressMonitor {
        private volatile boolean cancelled;

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }
}
