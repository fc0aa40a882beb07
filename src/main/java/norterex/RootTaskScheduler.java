package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Registers repositories with the view that runs their recurring tasks.
 */
public interface RootTaskScheduler {

    /**
     * Registers the repository unless it is registered already.
     */
    void registerOnce(@NotNull Path repository, @NotNull ToolView view);

    void unregisterIfPresent(@NotNull Path repository, @NotNull ToolView view);

    void unregisterAll(@NotNull ToolView view);
}
