package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One record of a revision map: the Git commit of a branch at an SVN revision.
 */
public final class RevisionMapEntry {
    private final Branch branch;
    private final long revision;
    private final GitObjectId commitId;

    public RevisionMapEntry(@NotNull Branch branch, long revision, @NotNull GitObjectId commitId) {
        this.branch = branch;
        this.revision = revision;
        this.commitId = commitId;
    }

    @NotNull
    public Branch getBranch() {
        return branch;
    }

    public long getRevision() {
        return revision;
    }

    @NotNull
    public GitObjectId getCommitId() {
        return commitId;
    }

    @Override
    public String toString() {
        return branch + "@" + revision + " " + commitId;
    }
}
