package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How the repository services read a repository's history.
 */
public interface ServiceOptions {
    /**
     * Reads the log of the repository and reports what it finds to the listener.
     */
    void log(@NotNull LocalHgRepository repository, @NotNull LogEventListener listener) throws OperationFailedException;
}
