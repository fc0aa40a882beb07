package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that reports its progress while it runs.
 */
public interface ProgressRunnable {

    /**
     * @return the result to run afterwards, or null
     */
    @Nullable
    Result run(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor);
}
