package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The details of a log row's commit, once they have been read; null while they are not known.
 */
public final class CommitInfoHolder {
    @Nullable
    private final GitCommitInfo info;

    public CommitInfoHolder(@Nullable GitCommitInfo info) {
        this.info = info;
    }

    @Nullable
    public GitCommitInfo getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return String.valueOf(info);
    }
}
