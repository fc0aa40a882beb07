/*
 * Runs queued refresh tasks one after another on a single thread for a QueuedRefreshManager.
 * schedule and cancelFor change the task list under the lock shared with the manager. run
 * repeatedly takes the head task and merges later tasks for the same repository into it, except
 * for priority tasks. It then executes the task with the lock released. When the list is empty or
 * the runnable is disposed, run reports to the manager and returns. setCurrentTask records the
 * running task and changes the ActiveCounter only when the runnable goes from idle to busy or
 * back.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

final class RefreshRunnable implements NamedRunnable {
    /**
     * Lock name given to the ActiveCounter with each active and title change.
     */
    private static final Object LOCK_NAME = "Refresh";
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.refresh.thread");

    /**
     * Pending tasks.
     *
     * GuardedBy 'lock'
     */
    private final List tasks = new ArrayList();

    /**
     * Threadname.
     *
     * Immutable.
     */
    private final String name;

    /**
     * Lock shared with the refresh manager.
     */
    private final Object lock;

    /**
     * Refresh manager.
     */
    private final QueuedRefreshManager manager;

    /**
     * Our repository.
     *
     * Immutable.
     */
    private final ActiveCounter repository;

    /**
     * Current task.
     *
     * GuardedBy 'lock'
     */
    @Nullable
    private QueuedRefreshTask currentTask;

    /**
     * Set to true when disposed.
     *
     * GuardedBy 'lock'
     */
    private boolean disposed;

    /**
     * Our runner thread.
     */
    private Thread thread;

    public RefreshRunnable(
            String name, Object lock,
            QueuedRefreshManager manager,
            ActiveCounter repository
    ) {

        this.name = name;
        this.lock = lock;
        this.manager = manager;
        this.repository = repository;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void run() {
        RefreshBugTracker.logEvent("SdRefreshRunnable started (" + this + ")");
        // A runnable serves only one run; a second call trips this assertion.
        Assertions.check(thread == null);
        thread = Thread.currentThread();

        for (; ; ) {
            final List includedPaths = new ArrayList();

            QueuedRefreshTask task;
            synchronized (lock) {
                // Exiting and calling onRunnableFinished happen under the same lock that schedule
                // takes, so the manager learns of the exit before any later task can be queued.
                boolean stop = tasks.isEmpty() || disposed;
                if (stop) {
                    LOG.debug("Thread has finished (disposed=" + disposed + ")");
                    // dispose has already cleared the current task, and setCurrentTask asserts the
                    // runnable is not disposed, so this clear is skipped.
                    if (!disposed) {
                        setCurrentTask(null);
                    }
                    manager.onRunnableFinished(this);
                    return;
                }

                // Merge tasks which belong to the same repository, if possible
                task = (QueuedRefreshTask) tasks.get(0);
                if (task.isPriority()) {
                    // We do not merge priority tasks, so remove first from list and work on them soon
                    tasks.remove(0);
                } else {
                    RefreshableRepositoryModel curRepository = task.getRepository();
                    // The scan starts at the head itself. Each same-repository entry for which
                    // mergeWith returns a task is removed, and that result becomes the task to
                    // run.
                    for (Iterator i = tasks.iterator(); i.hasNext(); ) {
                        final QueuedRefreshTask nextTask = (QueuedRefreshTask) i.next();
                        if (nextTask.getRepository() != curRepository) {
                            continue;
                        }

                        final QueuedRefreshTask merged = task.mergeWith(nextTask);
                        if (merged != null) {
                            task = merged;
                            i.remove();
                        }

                        includedPaths.addAll(nextTask.getPaths());
                    }
                }
            }

            try {
                // execute() may throw OperationFailedException without declaring it
                if (false) {
                    throw (OperationFailedException) null;
                }
                final QueuedRefreshTask activeTask = task;
                // execute runs without the lock, so schedule, cancelFor and dispose can proceed
                // while a task works.
                task.execute(() -> {
                    // Skip if the thread was disposed meanwhile
                    synchronized (lock) {
                        if (disposed) {
                            LOG.debug("Thread is disposed");
                            return;
                        }
                        // Mark active
                        setCurrentTask(activeTask);
                    }
                });
            } catch (OperationFailedException e) {
                // Something failed => ignore other tasks
                LOG.error(e.getMessage(), e);
                // The clear runs under the lock. The next pass finds the list empty and exits,
                // unless a schedule call added tasks in between.
                synchronized (lock) {
                    tasks.clear();
                }
            } catch (Throwable t) {
                // Any other throwable is reported, and the loop continues with the remaining
                // tasks.
                Assertions.report(t);
            }
        }
    }

    /**
     * Drops queued tasks whose repository is the same object and cancels the running task if it
     * matches. The running task stays in currentTask.
     */
    public void cancelFor(final RefreshableRepositoryModel forRepo) {
        synchronized (lock) {
            Assertions.check(!disposed);
            for (Iterator i = tasks.iterator(); i.hasNext(); ) {
                if (((QueuedRefreshTask) i.next()).getRepository() == forRepo) {
                    i.remove();
                }
            }
            if (currentTask != null && currentTask.getRepository() == forRepo) {
                currentTask.cancel();
            }
        }
    }

    /**
     * Priority tasks stay in front of all normal tasks, and arrival order is kept within each
     * group.
     */
    public void schedule(QueuedRefreshTask newTask) {
        synchronized (lock) {
            Assertions.check(!disposed);

            RefreshableRepositoryModel repo = newTask.getRepository();
            Collection paths = newTask.getPaths();
            if (LOG.isDebugEnabled()) {
                LOG.debug("Refresh scheduled for " + repo + ": " + paths + " (priority=" + newTask.isPriority() + ")");
            }
            RefreshBugTracker.logEvent("SdRefreshRunnable.schedule of " + paths.size() + " paths for " + repo.getPath() + " (this=" + this + ")");

            if (newTask.isPriority()) {
                // Add after last priority entry
                int insertIndex = 0;
                // Example: with queue P1, P2, N1, the scan stops at index 2, and a new priority
                // task P3 gives P1, P2, P3, N1.
                while (insertIndex < tasks.size() && ((QueuedRefreshTask) tasks.get(insertIndex)).isPriority()) {
                    insertIndex++;
                }
                tasks.add(insertIndex, newTask);
            } else {
                // Add last
                tasks.add(newTask);
            }
        }
    }

    public void dispose() {
        synchronized (lock) {
            Assertions.check(!disposed);
            LOG.info("Disposing task: " + currentTask);
            RefreshBugTracker.logEvent("SdRefreshRunnable.dispose of " + this);

            // The running task is cancelled and cleared before disposed is set, because
            // setCurrentTask asserts the runnable is not disposed. Queued tasks stay listed, but
            // run exits at its next check.
            if (currentTask != null) {
                currentTask.cancel();
                setCurrentTask(null);
            }
            disposed = true;
        }
    }

    /**
     * Update "active" counter.
     */
    private void setCurrentTask(@Nullable QueuedRefreshTask value) {
        // Replacing one task with another keeps the counter unchanged. Only null to non-null, or
        // the reverse, updates the active state and the title.
        final boolean wasActive = currentTask != null;
        final boolean isActive = value != null;

        Assertions.check(!disposed);
        currentTask = value;

        // Check if active changed
        if (wasActive == isActive) {
            return;
        }

        // Update repository active count
        repository.setActive(isActive, LOCK_NAME);
        repository.setTitle(Messages.getString("Refreshing"), LOCK_NAME);
    }
}
