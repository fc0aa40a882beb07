package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a file's or repository's revision list: the revision, the path at that revision
 * and how many changes it holds. A placeholder stands for revisions still being loaded.
 */
public final class RevisionEntry {

    @Nullable
    private final CommitId revision;
    @NotNull
    private final RepoPath path;
    private final int count;

    public RevisionEntry(@Nullable CommitId revision, @NotNull RepoPath path, int count) {
        this.revision = revision;
        this.path = path;
        this.count = count;
    }

    /**
     * An entry for revisions not loaded yet.
     */
    @NotNull
    public static RevisionEntry placeholder(@NotNull RepoPath path) {
        return new RevisionEntry(null, path, 0);
    }

    public boolean isPlaceholder() {
        return revision == null;
    }

    @NotNull
    public CommitId getRevision() {
        return Assertions.assertNotNull(revision);
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    public int getCount() {
        return count;
    }
}
