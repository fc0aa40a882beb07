package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A stash that has been created.
 */
public final class StashResult {

    @NotNull
    private final CommitId commitId;

    public StashResult(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    /**
     * The commit of the stash.
     */
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }
}
