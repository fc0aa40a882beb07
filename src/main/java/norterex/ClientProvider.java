package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands out client environments for a repository and its submodules. An environment handed in
 * by the caller is shared and stays open; the ones created here are closed on release.
 */
public final class ClientProvider implements ClientEnvironmentFactory {

    @Nullable
    private final RepositoryClientEnvironment shared;
    @Nullable
    private final ClientFactory factory;
    private final boolean background;
    @Nullable
    private final DialogParent parent;

    private ClientProvider(@NotNull RepositoryClientEnvironment shared) {
        this.shared = shared;
        this.factory = null;
        this.background = false;
        this.parent = null;
    }

    public ClientProvider(@NotNull ClientFactory factory, boolean background, @Nullable DialogParent parent) {
        this.shared = null;
        this.factory = factory;
        this.background = background;
        this.parent = parent;
    }

    /**
     * A provider that shares the environment for its repository.
     */
    @NotNull
    public static ClientProvider of(@NotNull RepositoryClientEnvironment environment) {
        return new ClientProvider(environment);
    }

    @NotNull
    public RepositoryClientEnvironment acquire(@NotNull RootedRepository repository) {
        if (shared != null && shared.getRepository().getPath().equals(repository.getPath())) {
            return shared;
        }
        if (factory != null) {
            try {
                return factory.openEnvironment(repository, 0, background, parent);
            } catch (OperationFailedException e) {
                throw new WrappedException(e);
            }
        }
        return Assertions.notNull(shared).getEnvironmentFactory().createClientEnvironment(repository);
    }

    /**
     * Closes the environment unless it is the shared one.
     */
    public void release(@NotNull RepositoryClientEnvironment environment) {
        if (environment != shared) {
            environment.close();
        }
    }

    /**
     * The configuration of the environments.
     */
    @NotNull
    public ClientEnvironmentConfig getEnvironment() {
        if (shared != null) {
            return shared.getConfig();
        }
        return Assertions.notNull(factory).getClient(background, parent);
    }

    @Override
    @NotNull
    public RepositoryClientEnvironment createClientEnvironment(@NotNull RootedRepository repository) {
        return acquire(repository);
    }
}
