package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A hosted repository as configured in the settings, optionally with the name of the local
 * remote that points to it.
 */
public final class HostedRemote {
    @Nullable
    private final String remoteName;
    @Nullable
    private final RepositoryId repository;

    private HostedRemote(@Nullable String remoteName, @Nullable RepositoryId repository) {
        this.remoteName = remoteName;
        this.repository = repository;
    }

    @NotNull
    public static HostedRemote create(@Nullable String remoteName, @Nullable RepositoryId repository) {
        return new HostedRemote(remoteName, repository);
    }

    @Nullable
    public String getRemoteName() {
        return remoteName;
    }

    @Nullable
    public RepositoryId getRepository() {
        return repository;
    }
}
