package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs an operation as a background task of a dialog, as {@link BackgroundTask} does for lists.
 */
final class BackgroundRunner {

    private BackgroundRunner() {
    }

    static void run(@NotNull AbstractJob operation, @NotNull BackgroundContext taskRunner, @NotNull String title,
                    boolean cancellable, boolean modal, @NotNull RefreshCallback callback, @NotNull DialogParent parent) {
        BackgroundTask.run(operation, taskRunner, title, cancellable, modal, callback, parent);
    }
}
