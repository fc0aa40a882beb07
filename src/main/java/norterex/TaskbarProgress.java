package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TaskBar;
import org.eclipse.swt.widgets.TaskItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The progress shown on a window's button in the task bar of the system.
 */
final class TaskbarProgress {
    @NotNull
    private final TaskItem item;

    private TaskbarProgress(@NotNull TaskItem item) {
        this.item = item;
    }

    /** The progress of the shell's task bar button; null where the system has no task bar. */
    @Nullable
    static TaskbarProgress create(@NotNull Shell shell) {
        final TaskBar taskBar = shell.getDisplay().getSystemTaskBar();
        if (taskBar == null) {
            return null;
        }
        TaskItem item = taskBar.getItem(shell);
        if (item == null) {
            item = taskBar.getItem(null);
        }
        return item != null ? new TaskbarProgress(item) : null;
    }

    /** Shows no progress. */
    void reset() {
        if (!item.isDisposed()) {
            item.setProgressState(SWT.DEFAULT);
        }
    }

    void setIndeterminate() {
        if (!item.isDisposed()) {
            item.setProgressState(SWT.INDETERMINATE);
        }
    }

    /** Shows the progress in percent, 0 to 100. */
    void setValue(int percent) {
        if (!item.isDisposed()) {
            item.setProgressState(SWT.NORMAL);
            item.setProgress(percent);
        }
    }
}
