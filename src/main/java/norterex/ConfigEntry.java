package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A local remote whose URL points to a repository of a configured GitHub server.
 */
public final class ConfigEntry {
    private final GitHubRepoId repoId;
    private final ExcludedRef ref;

    public ConfigEntry(@NotNull GitHubRepoId repoId, @NotNull ExcludedRef ref) {
        this.repoId = repoId;
        this.ref = ref;
    }

    @NotNull
    public GitHubRepoId getRepoId() {
        return repoId;
    }

    @NotNull
    public ExcludedRef getRef() {
        return ref;
    }
}
