package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bookmark of a Mercurial repository and the commit it points at.
 */
public final class BookmarkEntry implements Bookmark {

    @NotNull
    private final BookmarkRequest name;
    @Nullable
    private final CommitId commitId;

    public BookmarkEntry(@NotNull BookmarkRequest name, @Nullable CommitId commitId) {
        this.name = name;
        this.commitId = commitId;
    }

    @Override
    @NotNull
    public BookmarkRequest getName() {
        return name;
    }

    @NotNull
    public BookmarkRequest getRevision() {
        return name;
    }

    @Override
    @Nullable
    public CommitId getCommit() {
        return commitId;
    }

    @Nullable
    public CommitId getCommitId() {
        return commitId;
    }

    /**
     * A bookmark read from the local repository is ahead of nothing.
     */
    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public String toString() {
        return name + "@" + commitId;
    }
}
