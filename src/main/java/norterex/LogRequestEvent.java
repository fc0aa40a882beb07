package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry found by a log run: a path with its status, the path it had before (for a missing or
 * renamed file), and the times of the commit it was found in.
 */
public final class LogRequestEvent {
    @NotNull
    private final RepoPath repoPath;
    @NotNull
    private final RepoPath path;
    @Nullable
    private final RepoPath sourcePath;
    @NotNull
    private final FileStatusEntry status;
    @Nullable
    private final String spec;
    private final long authorTime;
    private final long commitTime;
    private final boolean resolved;

    public LogRequestEvent(@NotNull RepoPath repoPath, @NotNull RepoPath path, @Nullable RepoPath sourcePath, @NotNull FileStatusEntry status,
                           @Nullable String spec, long authorTime, long commitTime, boolean resolved) {
        this.repoPath = repoPath;
        this.path = path;
        this.sourcePath = sourcePath;
        this.status = status;
        this.spec = spec;
        this.authorTime = authorTime;
        this.commitTime = commitTime;
        this.resolved = resolved;
    }

    /** The path relative to the repository the log ran in. */
    @NotNull
    public RepoPath getRepoPath() {
        return repoPath;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /** The path before a rename, else the path itself. */
    @NotNull
    public RepoPath getSourcePath() {
        return sourcePath != null ? sourcePath : path;
    }

    @NotNull
    public FileStatusEntry getStatus() {
        return status;
    }

    /** The path spec the entry was requested with, if any. */
    @Nullable
    public String getSpec() {
        return spec;
    }

    public long getAuthorTime() {
        return authorTime;
    }

    public long getCommitTime() {
        return commitTime;
    }

    /** Whether the entry's commit is known, not only its path. */
    public boolean isResolved() {
        return resolved;
    }
}
