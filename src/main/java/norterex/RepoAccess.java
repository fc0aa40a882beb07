package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens repositories for operations; each lease must be closed.
 */
public interface RepoAccess {

    @NotNull
    RepoLease open(@NotNull RootedRepository repository) throws OperationFailedException;
}
