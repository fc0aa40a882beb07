/*
 * Runs refresh tasks through at most one RefreshRunnable at a time, creating it on demand and
 * handing it to the background executor. Every change to the current runnable happens while
 * holding one lock object, which is also passed to the runnable itself. A task goes to the
 * runnable already in place; if there is none, a new one is created, given the task, and then
 * started. Once the runnable reports it has finished, the manager drops it, so the next task
 * starts a fresh one.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Manager for all kinds of refreshes.
 */
public class QueuedRefreshManager {
    public static final Object LOCK_NAME = "Refresh";

    @NotNull
    private final Object lock = new Object();
    private final String name;
    private final ActiveCounter repository;
    private final BackgroundContext executor;
    private RefreshRunnable runnable;

    protected QueuedRefreshManager(String name, final ActiveCounter repository, final BackgroundContext executor) {
        this.name = name;
        this.repository = repository;
        this.executor = executor;
    }

    public final void cancelRefresh(final RefreshableRepositoryModel forRepo) {
        synchronized (lock) {
            if (runnable != null) {
                runnable.cancelFor(forRepo);
            }
        }
    }

    protected final void scheduleRefresh(@NotNull QueuedRefreshTask task) {
        if (task == null) {
            throwNullViolation(0);
        }
        RefreshBugTracker.logEvent("SdRefreshManager.refresh " + task);

        final RefreshRunnable startedRunnable;
        synchronized (lock) {
            if (runnable == null) {
                // No runnable running
                runnable = new RefreshRunnable(name, lock, this, repository);
                startedRunnable = runnable;
            } else {
                // Runnable already started
                startedRunnable = null;
            }
            RefreshBugTracker.logEvent("SdRefreshManager.refresh: startedRunnable=" + startedRunnable);

            // The task is scheduled before the executor starts a new runnable, and both steps
            // happen under the lock, so the runnable already holds the task when it is handed
            // over.
            runnable.schedule(task);

            if (startedRunnable != null) {
                executor.execute(runnable);
            }
        }
    }

    public final void stop() {
        synchronized (lock) {
            if (runnable != null) {
                runnable.dispose();
            }
            // Clearing the field lets the next scheduleRefresh create and start a new runnable.
            runnable = null;
        }
    }

    /*package*/
    final void onRunnableFinished(final RefreshRunnable refreshRunnable) {
        synchronized (lock) {
            // This is an identity check: a runnable that finishes after stop() or after being
            // replaced must not clear the reference to the newer runnable.
            if (refreshRunnable == runnable) {
                // We're still active
                runnable = null;
            }
        }
    }

    private static void throwNullViolation(final int index) {
        final String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(message);
    }
}
