package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry a log run left out, e.g. of a branch that was not loaded: its path, its name and where
 * it came from.
 */
public final class BranchLoadEvent {
    @NotNull
    private final RepoPath repoPath;
    @NotNull
    private final String name;
    @Nullable
    private final String source;

    public BranchLoadEvent(@NotNull RepoPath repoPath, @NotNull String name, @Nullable String source) {
        this.repoPath = repoPath;
        this.name = name;
        this.source = source;
    }

    @NotNull
    public RepoPath getRepoPath() {
        return repoPath;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getSource() {
        return source;
    }
}
