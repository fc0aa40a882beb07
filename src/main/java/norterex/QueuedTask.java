package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A job waiting in a task queue. It runs with the queue's progress monitor and its own cancel
 * flag; its result is run on the UI thread with the dialog parent of the callback.
 */
public final class QueuedTask implements Runnable {

    private static final Log log = LogFactory.get("norterex.command");

    final TaskQueue queue;
    final Job task;
    private final RepoSettings callback;

    public QueuedTask(@NotNull TaskQueue queue, @NotNull Job task, @NotNull RepoSettings callback) {
        this.queue = queue;
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        CancelableFlag flag = new CancelableFlag(ProgressMonitor.NONE);
        synchronized (queue) {
            queue.cancelable = flag;
        }
        try {
            Result result = task.run(queue.monitor, flag);
            if (result != null) {
                ResourceManager.runAsync(() -> result.runInEdt(callback.getDialogParent()));
            }
        } catch (MissingCredentialsException e) {
            log.info(e.getMessage());
        } finally {
            synchronized (queue) {
                queue.cancelable = null;
                queue.pendingCount--;
            }
        }
    }
}
