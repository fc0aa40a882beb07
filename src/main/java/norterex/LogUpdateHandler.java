package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Prepares what a new log of a repository needs (e.g. the working tree of its scopes).
 */
public interface LogUpdateHandler {

    @NotNull
    LogUpdateResult updateForNewLog(@NotNull NewLogParameters parameters, @NotNull ProgressMonitor monitor)
        throws MissingCredentialsException;
}
