package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives what a working tree scan finds.
 */
public interface ScanHandler {

    /**
     * The scan starts below the path; the context is null when the path is no repository root.
     */
    void handleStart(@NotNull RepoPath path, @Nullable ScanContext context);

    void handleItem(@NotNull ScanItem item);
}
