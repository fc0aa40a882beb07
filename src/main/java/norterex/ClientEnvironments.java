/*
 * Creates repository client environments from one base environment, with the background flag fixed
 * at construction. The flag decides two things: the default priority passed on by
 * createClientEnvironment, and whether the environment config is built with the dialog parent.
 * Each environment is created with this factory and the default config options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the client environments of a window's repositories; background environments get a low
 * pool priority.
 */
public final class ClientEnvironments implements ExtendedClientEnvironmentFactory {

    // Pool priority of environments opened for background work.
    private static final int BACKGROUND_PRIORITY = -1;

    @NotNull
    private final ClientEnvironment clientEnvironment;
    private final boolean background;
    @NotNull
    private final DialogParent parent;

    public ClientEnvironments(@NotNull ClientEnvironment clientEnvironment, boolean background, @NotNull DialogParent parent) {
        this.clientEnvironment = clientEnvironment;
        this.background = background;
        this.parent = parent;
    }

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironment(@NotNull RootedRepository repository) {
        // Example: with background true the priority is -1; otherwise it is 0.
        return createClientEnvironmentWithPriority(repository, background ? BACKGROUND_PRIORITY : 0);
    }

    @NotNull
    @Override
    public RepositoryClientEnvironment createClientEnvironmentWithPriority(@NotNull RootedRepository repository, int priority) {
        // Only foreground configs get the dialog parent; background configs are created without
        // one.
        ClientEnvironmentConfig config = background ? clientEnvironment.createClientEnvironmentGlobals()
                : clientEnvironment.createClientEnvironmentGlobals(parent);
        return new RepositoryClientEnvironment(repository, config, this, ConfigOptions.DEFAULT, priority);
    }

    @NotNull
    public DialogParent getParent() {
        return parent;
    }
}
