package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the application's work either on the UI thread or in the background.
 */
public interface ActionExecutor extends BackgroundContext {

    /**
     * Runs the runnable later on the UI thread.
     */
    void runOnUi(@NotNull Runnable runnable);

    void runInBackground(@NotNull Runnable runnable);

    /**
     * As a background context the executor runs the task with {@link #runInBackground}.
     */
    @Override
    default void execute(@NotNull Runnable task) {
        runInBackground(task);
    }
}
