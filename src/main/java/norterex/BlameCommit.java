package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit of a blame together with the path the blamed file has in it.
 */
public class BlameCommit {
    @NotNull
    private final CommitRef2 commitPath;

    public BlameCommit(@NotNull CommitRef2 commitPath) {
        this.commitPath = commitPath;
    }

    @NotNull
    public CommitRef2 getCommitPath() {
        return commitPath;
    }

    @Override
    public String toString() {
        return commitPath.toString();
    }
}
