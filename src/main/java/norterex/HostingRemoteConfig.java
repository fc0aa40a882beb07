package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A remote matched to a hosted repository with the account settings that serve it.
 */
public final class HostingRemoteConfig implements HostedRemoteConfig {
    @NotNull
    private final ExcludedRef remote;
    @NotNull
    private final RepositoryId repository;
    @NotNull
    private final AbstractRemote settings;

    public HostingRemoteConfig(@NotNull ExcludedRef remote, @NotNull RepositoryId repository, @NotNull Object settings) {
        this.remote = remote;
        this.repository = repository;
        this.settings = (AbstractRemote) settings;
    }

    @NotNull
    @Override
    public String getName() {
        return remote.getName();
    }

    /** The default remote (origin) is the preferred one. */
    @Override
    public boolean isPreferred() {
        return remote.isDefault();
    }

    @NotNull
    @Override
    public AbstractRemote getConfig() {
        return settings;
    }

    @NotNull
    @Override
    public RemoteRepo getRemote() {
        return repository;
    }

    @NotNull
    public ExcludedRef getRemoteRef() {
        return remote;
    }
}
