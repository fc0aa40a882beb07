package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a blame together with the path the blamed file has in it.
 */
public class BlameCommit {
    @NotNull
    private final PathAtCommit commitPath;

    public BlameCommit(@NotNull PathAtCommit commitPath) {
        this.commitPath = commitPath;
    }

    @NotNull
    public PathAtCommit getCommitPath() {
        return commitPath;
    }

    @Override
    public String toString() {
        return commitPath.toString();
    }
}
