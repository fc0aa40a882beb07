/*
 * Listens to notices tied to one repository path. Each save and each change is first forwarded to
 * the monitor's reporter. A saved notice is then recorded under path in activeTasks, and a run
 * request on a git task queues that task on the monitor.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class PathNodeListener implements NodeListener {
    final Path path;
    final RepositoryMonitor context;

    PathNodeListener(RepositoryMonitor context, Path path) {
        this.context = context;
        this.path = path;
    }

    @Override
    public void save(@NotNull ReminderAction n) {
        this.context.reporter.save(n);
        // activeTasks is guarded by the monitor object itself, the same lock PathNoticeAction
        // takes when it updates suppressedProblems.
        synchronized (this.context) {
            this.context.activeTasks.add(this.path, n);
        }
    }

    @Override
    public void notifyChange(@NotNull ReminderAction n, int changeFlags) {
        this.context.reporter.notifyChange(n, changeFlags);
        // A task notice whose run link was followed runs its task on the monitor's queue.
        if (n instanceof AbstractGitTask && changeFlags == AbstractGitTask.RUN_REQUESTED) {
            this.context.taskQueue.submit((status, monitor) -> {
                ((AbstractGitTask) n).run(this.context.gitContext, Output.NONE, OperationChangeListener.NONE, status, monitor, this.context.dialogParent);
                // The queued callable returns null, so no value is handed back through the queue.
                return null;
            });
        }
    }
}
