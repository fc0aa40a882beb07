package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Runs a job in the background with a progress window; its result then runs on the UI thread.
 * Must be called on the UI thread.
 */
public final class JobRunner {

    private JobRunner() {
    }

    /**
     * @param cancellable whether the window offers a Cancel button
     * @param wait        whether the call returns only after the job has ended
     */
    public static void run(@NotNull Job job, @NotNull BackgroundContext runner, @NotNull String title, boolean cancellable, boolean wait,
                           @NotNull DialogParent parent) {
        final Display display = Display.getCurrent();
        ProgressDialogRunner.run((options, monitor) -> {
            final Result result = job.run(options, monitor);
            if (result != null) {
                display.asyncExec(() -> result.runInEdt(parent));
            }
            return result;
        }, runner, title, cancellable, wait, parent);
    }
}
