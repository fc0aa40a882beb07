package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The working-tree state the rows of a built log graph are shown with; it is brought up to date
 * for each new log.
 */
public interface RowOptions {
    /**
     * No working-tree state: nothing to update, no details.
     */
    RowOptions NONE = (request, monitor) -> () -> null;

    /**
     * Updates the state for the new log of the request.
     */
    @NotNull
    LogUpdate updateForNewLog(@NotNull LogRequest request, @NotNull ProgressMonitor monitor) throws MissingCredentialsException;
}
