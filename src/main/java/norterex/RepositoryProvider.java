package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens sessions on repositories for operations; each session must be closed.
 */
public interface RepositoryProvider extends AccessProvider {

    @NotNull
    RepositorySession openSession(@NotNull RootedRepository repository) throws OperationFailedException;
}
