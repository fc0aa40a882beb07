package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a UI action once the work it depends on has finished.
 */
public final class ProgressTasks {
    private ProgressTasks() {
    }

    /**
     * Runs the action at once when there is nothing to wait for; otherwise waits in the background
     * and then runs it on the UI thread.
     */
    public static void run(@NotNull String title, @Nullable ProgressOwner owner, @NotNull DialogParent parent, @NotNull Runnable action) {
        if (owner == null || owner.isDone()) {
            action.run();
            return;
        }
        final Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
        final Thread waiter = new Thread(() -> {
            try {
                owner.waitFor();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                display.asyncExec(() -> Dialogs.showError(null, title, title + " has been cancelled.", null, false, parent));
                return;
            }
            if (!display.isDisposed()) {
                display.asyncExec(action);
            }
        }, title);
        waiter.setDaemon(true);
        waiter.start();
    }
}
