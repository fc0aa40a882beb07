package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs work in the background while a progress window is shown; the work's result runs on the UI
 * thread afterwards. Must be called on the UI thread.
 */
public final class BackgroundTasks {

    private BackgroundTasks() {
    }

    /**
     * @param cancellable whether the window offers a Cancel button
     * @param wait        whether the call returns only after the work has ended
     */
    public static void execute(@NotNull ProgressRunnable work, @NotNull BackgroundContext taskRunner, @NotNull String title,
                               boolean cancellable, boolean wait, @Nullable DialogParent parent) {
        final Display display = Display.getCurrent();
        ProgressDialogRunner.run((options, monitor) -> {
            final Result result = work.run(options, monitor);
            if (result != null) {
                display.asyncExec(() -> result.runInEdt(parent));
            }
            return result;
        }, taskRunner, title, cancellable, wait, parent);
    }
}
