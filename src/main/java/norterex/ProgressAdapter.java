package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Passes a JGit task's progress on to a monitor, as the fraction of work done in the current
 * task, and its cancel state back.
 */
public final class ProgressAdapter implements org.eclipse.jgit.lib.ProgressMonitor {
    private final ProgressMonitor monitor;
    private int total;
    private int done;

    public ProgressAdapter(@NotNull ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void start(int totalTasks) {
    }

    @Override
    public void beginTask(String title, int totalWork) {
        total = totalWork;
        done = 0;
        if (title != null) {
            monitor.setText(title);
        }
    }

    @Override
    public void update(int completed) {
        done += completed;
        if (total > 0) {
            monitor.setProgress(Math.min(done, total), total);
        }
    }

    @Override
    public void endTask() {
        if (total > 0) {
            monitor.setProgress(total, total);
        }
    }

    @Override
    public boolean isCancelled() {
        return monitor.isCancelled();
    }

    @Override
    public void showDuration(boolean enabled) {
    }
}
