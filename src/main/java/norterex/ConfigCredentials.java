package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The credentials setup of a client environment: that of the Git executable it is configured
 * with.
 */
public final class ConfigCredentials implements GitCredentials {

    @NotNull
    private final ClientEnvironmentConfig config;

    public ConfigCredentials(@NotNull ClientEnvironmentConfig config) {
        this.config = config;
    }

    @NotNull
    @Override
    public FileFilters getCache() {
        return config.getGitExecutable().getConfig();
    }
}
