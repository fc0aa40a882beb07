package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that runs off the UI thread and reports to a progress monitor.
 */
@FunctionalInterface
public interface BackgroundWork {

    /**
     * @throws MissingCredentialsException when the work was stopped because credentials were
     *                                     not given
     */
    @Nullable
    Object run(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws MissingCredentialsException;
}
