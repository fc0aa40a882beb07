package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told about every commit a fetch writes for a branch.
 */
public interface FetchedCommitListener {

    /**
     * Takes no notice of fetched commits.
     */
    FetchedCommitListener DEFAULT = (commit, branch, timestamp) -> {
    };

    /**
     * Takes no notice of fetched commits on any branch.
     */
    FetchedCommitListener ALL = DEFAULT;

    void handle(@NotNull GitObjectId commit, @NotNull BranchBinding branch, long timestamp);
}
