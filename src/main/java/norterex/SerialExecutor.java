/*
 * Queues filter jobs and hands them to the worker pool one at a time; the pool's completion
 * callback clears the running job and starts the next.
 */
package norterex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs jobs on the worker pool one after another, in the order they were submitted.
 */
final class SerialExecutor implements JobExecutor {
    private final WorkerPool pool;
    private final Deque<RefListFilter> pending = new ArrayDeque<>();
    @Nullable
    private ProgressMonitor running;

    SerialExecutor(@NotNull WorkerPool pool) {
        this.pool = pool;
    }

    @Override
    public synchronized void submit(@NotNull RefListFilter job) {
        pending.add(job);
        if (running == null) {
            startNext();
        }
    }

    @Override
    public synchronized void stop() {
        pending.clear();
        if (running != null) {
            // The cancelled job stays set as running until its completion callback fires, which
            // then finds the queue empty.
            running.setCancelled(true);
        }
    }

    private synchronized void jobDone() {
        running = null;
        startNext();
    }

    /**
     * Runs only under the lock held by its callers; an empty queue leaves running null, so the
     * next submit starts work again.
     */
    private void startNext() {
        final RefListFilter job = pending.poll();
        if (job != null) {
            running = pool.submit(job, this::jobDone);
        }
    }
}
