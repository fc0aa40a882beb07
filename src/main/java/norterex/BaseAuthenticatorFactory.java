package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the authenticated repository access of one hosting provider configuration for a remote
 * URL.
 */
public abstract class BaseAuthenticatorFactory {
    private final AbstractRemote config;

    protected BaseAuthenticatorFactory(@NotNull AbstractRemote config) {
        this.config = config;
    }

    @NotNull
    public AbstractRemote getConfig() {
        return config;
    }

    /**
     * Null when the URL does not belong to this provider's configuration.
     */
    @Nullable
    protected abstract RepositorySelection createAuthenticator(@NotNull RemoteUri url, @NotNull SecretValue secret, @NotNull DialogParent parent) throws GitException2;
}
