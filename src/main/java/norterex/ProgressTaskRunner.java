package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work in the background while a progress display with the given title and message is
 * shown; the work's result runs on the UI thread afterwards.
 */
public interface ProgressTaskRunner {

    void runWithProgress(@NotNull String title, @NotNull String message, @NotNull ProgressRunnable task);
}
