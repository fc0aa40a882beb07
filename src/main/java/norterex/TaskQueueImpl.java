package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs jobs on an executor one after another. At most the given number of jobs wait; when more
 * are scheduled, the oldest waiting ones are dropped, since only the latest requests matter.
 */
public final class TaskQueueImpl {

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.taskQueue");

    @NotNull
    private final Executor executor;
    private final int limit;
    private final Deque<RefListFilter> waiting = new ArrayDeque<>();
    @Nullable
    private JobMonitor running;

    public TaskQueueImpl(@NotNull Executor executor, int limit) {
        this.executor = executor;
        this.limit = limit;
    }

    public synchronized void schedule(@NotNull RefListFilter job) {
        waiting.add(job);
        while (waiting.size() > limit) {
            waiting.poll();
        }
        if (running == null) {
            startNext();
        }
    }

    /** Drops the waiting jobs and cancels the running one. */
    public synchronized void cancelAll() {
        waiting.clear();
        if (running != null) {
            running.setCancelled(true);
        }
    }

    private synchronized void jobDone() {
        running = null;
        startNext();
    }

    private void startNext() {
        final RefListFilter job = waiting.poll();
        if (job == null) {
            return;
        }
        final JobMonitor monitor = new JobMonitor();
        running = monitor;
        executor.execute(() -> {
            try {
                job.run(monitor);
            }
            catch (Exception e) {
                LOG.warn("job '" + job.getName() + "' failed", e);
            }
            finally {
                jobDone();
            }
        });
    }

    private static final class JobMonitor implements ProgressMonitor {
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
