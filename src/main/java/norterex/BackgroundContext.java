package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The context that runs work off the UI thread: views, dialogs and executables hand it the jobs
 * they must not run on the display thread.
 */
public interface BackgroundContext {

    /**
     * Runs the task in the background; it returns at once, before the task is done.
     */
    void execute(@NotNull Runnable task);
}
