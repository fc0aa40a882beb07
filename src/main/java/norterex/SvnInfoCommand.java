package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads information about Subversion repositories, opening them through the factory.
 */
public final class SvnInfoCommand {

    @NotNull
    private final ClientEnvironmentFactory environmentFactory;

    public SvnInfoCommand(@NotNull ClientEnvironmentFactory environmentFactory) {
        this.environmentFactory = environmentFactory;
    }

    @NotNull
    public ClientEnvironmentFactory getEnvironmentFactory() {
        return environmentFactory;
    }
}
