package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the log tree for an entry that a log run left out, e.g. of a branch not loaded.
 */
public final class BranchLoadNode {
    @NotNull
    final RepoPath location;
    @NotNull
    final String name;
    @NotNull
    final RepoPath displayPath;
    @NotNull
    final ModelTreeNode repository;
    @Nullable
    final String source;
    @NotNull
    final ReachType reach;
    @NotNull
    final Revision options;

    public BranchLoadNode(@NotNull RepoPath location, @NotNull String name, @NotNull RepoPath displayPath, @NotNull ModelTreeNode repository,
                          @Nullable String source, @NotNull ReachType reach, @NotNull Revision options) {
        this.location = location;
        this.name = name;
        this.displayPath = displayPath;
        this.repository = repository;
        this.source = source;
        this.reach = reach;
        this.options = options;
    }

    @Override
    public String toString() {
        return name + " (" + displayPath + ")";
    }
}
