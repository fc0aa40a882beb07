package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told about every commit a fetch writes for a branch.
 */
public interface PathFilter2 {

    /**
     * Takes no notice of fetched commits.
     */
    PathFilter2 DEFAULT = (commit, branch, timestamp) -> {
    };

    /**
     * Takes no notice of fetched commits on any branch.
     */
    PathFilter2 ALL = DEFAULT;

    void handle(@NotNull ObjectRef2 commit, @NotNull BranchBinding branch, long timestamp);
}
