package norterex;

import com.miratra.git.core.executable.ExecutableProvider;
import org.jetbrains.annotations.NotNull;

/**
 * The credentials setup of the Git executable that runs the command: its configuration decides
 * which credential helpers and stores Git uses.
 */
public final class DefaultGitCredentials implements GitCredentials {

    @NotNull
    private final ExecutableProvider provider;

    public DefaultGitCredentials(@NotNull ExecutableProvider provider) {
        this.provider = provider;
    }

    @NotNull
    @Override
    public FileFilters getCache() {
        return provider.getExecutable().getConfig();
    }
}
