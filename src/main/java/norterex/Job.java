package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work run by a {@link TaskQueue} in the background. What it returns is run afterwards on the UI
 * thread.
 */
@FunctionalInterface
public interface Job {

    @Nullable
    Result run(@NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor) throws MissingCredentialsException;
}
