package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rename or copy found between two trees: where the file came from, where it went, and how
 * similar the contents are (100 for identical contents).
 */
public final class FileChange {

    @NotNull
    private final RepoPath oldPath;
    @NotNull
    private final RepoPath newPath;
    @Nullable
    private final CommitId oldId;
    @Nullable
    private final CommitId newId;
    private final int score;
    private final boolean copy;

    public FileChange(@NotNull RepoPath oldPath, @NotNull RepoPath newPath, @Nullable CommitId oldId, @Nullable CommitId newId, int score,
                      boolean copy) {
        this.oldPath = oldPath;
        this.newPath = newPath;
        this.oldId = oldId;
        this.newId = newId;
        this.score = score;
        this.copy = copy;
    }

    @NotNull
    public RepoPath getOldPath() {
        return oldPath;
    }

    @NotNull
    public RepoPath getNewPath() {
        return newPath;
    }

    /** The blob at the old path. */
    @Nullable
    public CommitId getOldId() {
        return oldId;
    }

    /** The blob at the new path. */
    @Nullable
    public CommitId getNewId() {
        return newId;
    }

    public int getScore() {
        return score;
    }

    /** A copy keeps its source; a rename removes it. */
    public boolean isCopy() {
        return copy;
    }

    @Override
    public String toString() {
        return (copy ? "copy " : "rename ") + oldPath + " -> " + newPath + " (" + score + "%)";
    }
}
