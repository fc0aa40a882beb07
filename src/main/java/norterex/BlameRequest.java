/*
 * Immutable value naming one blame: a file, the commit to blame it at, and whether whitespace
 * changes count. Two requests are equal when all three match, and equal requests hash alike.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What to blame: a file of a repository at a commit, and whether whitespace changes count.
 */
public final class BlameRequest {
    private final RepoPath rootInfo;
    private final CommitId commit;
    private final boolean ignoreWhitespace;

    public BlameRequest(@NotNull RepoPath file, @NotNull CommitId commit, boolean ignoreWhitespace) {
        this.rootInfo = file;
        this.commit = commit;
        this.ignoreWhitespace = ignoreWhitespace;
    }

    /** The blamed file. */
    @NotNull
    public RepoPath getRootInfo() {
        return rootInfo;
    }

    @NotNull
    public CommitId getCommit() {
        return commit;
    }

    public boolean isIgnoreWhitespace() {
        return ignoreWhitespace;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also turns away null.
        if (!(obj instanceof BlameRequest)) {
            return false;
        }
        final BlameRequest other = (BlameRequest) obj;
        return rootInfo.equals(other.rootInfo) && commit.equals(other.commit) && ignoreWhitespace == other.ignoreWhitespace;
    }

    @Override
    public int hashCode() {
        // Doubling keeps the low bit for the whitespace flag: hashes 1 and 2 give (31 + 2) * 2 =
        // 66, or 67 with whitespace ignored.
        return (rootInfo.hashCode() * 31 + commit.hashCode()) * 2 + (ignoreWhitespace ? 1 : 0);
    }
}
