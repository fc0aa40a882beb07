package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A line of a file in a commit, where an inline comment is placed.
 */
public final class CommitLocation {
    @NotNull
    private final RepoPath path;
    private final int lineNumber;

    public CommitLocation(@NotNull RepoPath path, int lineNumber) {
        this.path = path;
        this.lineNumber = lineNumber;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    public int getLineNumber() {
        return lineNumber;
    }
}
