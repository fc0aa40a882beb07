package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A named piece of background work, run with a progress monitor.
 */
public interface RefListFilter {
    String getName();

    void run(@NotNull ProgressMonitor monitor) throws MissingCredentialsException;
}
