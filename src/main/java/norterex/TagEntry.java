package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A tag of a Mercurial repository, the commit it points at and whether it is local to the clone
 * (kept in .hg/localtags) or global (committed in .hgtags).
 */
public final class TagEntry {

    @NotNull
    private final BookmarkRequest name;
    @NotNull
    private final CommitId commitId;
    private final boolean local;

    public TagEntry(@NotNull BookmarkRequest name, @NotNull CommitId commitId, boolean local) {
        this.name = name;
        this.commitId = commitId;
        this.local = local;
    }

    @NotNull
    public BookmarkRequest getName() {
        return name;
    }

    @NotNull
    public BookmarkRequest getRevision() {
        return name;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /**
     * The commit the tag is on.
     */
    @NotNull
    public CommitId getTarget() {
        return commitId;
    }

    public boolean isLocal() {
        return local;
    }

    @Override
    public String toString() {
        return name + "@" + commitId;
    }
}
