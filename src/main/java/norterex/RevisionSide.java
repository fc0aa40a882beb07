/*
 * Holds what one side of a comparison shows: a RevisionKind, the file's repository path, and a
 * local flag.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RevisionSide {
    private final RevisionKind kind;
    private final RepoPath file;
    /**
     * Only fromRevision or the public constructor can set this; workingTree, index and head always
     * pass false. writeRevision uses it to fail on a file missing from the tree instead of
     * returning an unwritten path.
     */
    private final boolean local;

    public static RevisionSide fromRevision(@NotNull CommitId revision, @NotNull RepoPath file, boolean isCompareHead) {
        return new RevisionSide(RevisionKind.fromRevision(revision), file, isCompareHead);
    }

    public static RevisionSide workingTree(@NotNull RepoPath file) {
        return new RevisionSide(RevisionKind.WORKING_TREE, file, false);
    }

    public static RevisionSide index(@NotNull RepoPath file) {
        return new RevisionSide(RevisionKind.INDEX, file, false);
    }

    public static RevisionSide head(@NotNull RepoPath file) {
        return new RevisionSide(RevisionKind.HEAD, file, false);
    }

    public RevisionSide(@NotNull RevisionKind kind, @NotNull RepoPath file, boolean local) {
        this.kind = kind;
        this.file = file;
        this.local = local;
    }

    @NotNull
    public RevisionKind getKind() {
        return this.kind;
    }

    @NotNull
    public RepoPath getFile() {
        return this.file;
    }

    public boolean isLocal() {
        return this.local;
    }
}
