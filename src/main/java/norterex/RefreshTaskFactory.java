package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Schedules the refreshes that file changes call for.
 */
public interface RefreshTaskFactory {

    /** Runs the refresh later, once the file changes have settled. */
    void schedule(@NotNull Runnable refresh);
}
