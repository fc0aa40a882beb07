package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the client environments that Git commands of a repository run in.
 */
public interface ClientFactory {

    /**
     * An environment for the repository; the caller closes it.
     *
     * @param priority   the priority of the repository access, 0 for normal
     * @param background whether the commands run without showing progress
     */
    @NotNull
    RepositoryClientEnvironment openEnvironment(@NotNull RootedRepository repository, int priority, boolean background,
                                                @Nullable DialogParent parent) throws OperationFailedException;

    /**
     * The configuration the environments are created with.
     */
    @NotNull
    ClientEnvironmentConfig getClient(boolean background, @Nullable DialogParent parent);
}
