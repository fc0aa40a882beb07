package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One record of a revision map: the Git commit of a branch at an SVN revision.
 */
public final class RevisionMapEntry {
    private final Branch branch;
    private final long revision;
    private final ObjectRef2 commitId;

    public RevisionMapEntry(@NotNull Branch branch, long revision, @NotNull ObjectRef2 commitId) {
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
    public ObjectRef2 getCommitId() {
        return commitId;
    }

    @Override
    public String toString() {
        return branch + "@" + revision + " " + commitId;
    }
}
