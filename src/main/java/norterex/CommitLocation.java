package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A line of a file in a commit, where an inline comment is placed.
 */
public final class CommitLocation {
    @NotNull
    private final RepoPath path;
    private final int lineNumber;
    // true for a line of the old (left) side of the diff
    private final boolean oldSide;

    public CommitLocation(@NotNull RepoPath path, int lineNumber, boolean oldSide) {
        this.path = path;
        this.lineNumber = lineNumber;
        this.oldSide = oldSide;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public boolean isOldSide() {
        return oldSide;
    }
}
