package norterex;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The application's pool of background threads for jobs such as loading, comparing and
 * downloading.
 */
public final class WorkerPool implements DiffService {
    private static final JdkLogger log = LoggerFactory.getLogger("norterex.workerPool");

    private final ExecutorService executor;

    public WorkerPool(int threadCount) {
        final AtomicInteger counter = new AtomicInteger();
        final ThreadFactory factory = runnable -> {
            final Thread thread = new Thread(runnable, "Worker-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        executor = Executors.newFixedThreadPool(Math.max(1, threadCount), factory);
    }

    public void execute(@NotNull Runnable task) {
        executor.execute(task);
    }

    /**
     * Runs the job with a monitor that the returned one cancels; whenDone runs afterwards on the
     * same thread, also when the job failed.
     */
    @NotNull
    public ProgressMonitor submit(@NotNull RefListFilter job, @Nullable Runnable whenDone) {
        final JobMonitor monitor = new JobMonitor();
        executor.execute(() -> {
            try {
                if (!monitor.isCancelled()) {
                    job.run(monitor);
                }
            }
            catch (Throwable e) {
                log.error("Job '" + job.getName() + "' failed", e);
            }
            finally {
                if (whenDone != null) {
                    whenDone.run();
                }
            }
        });
        return monitor;
    }

    /** Starts no further jobs; running ones finish. */
    public void shutdown() {
        executor.shutdown();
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
