/*
 * Fixed data for one node of the log tree. The fields are package-private and final, set once here
 * and read directly by code in the package. Only the display path and status appear in the text
 * form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the log tree for an entry that a log run found for a requested path.
 */
public final class LogRequestNodeImpl {
    @NotNull
    final RepoPath location;
    /**
     * May be null; it is stored as given.
     */
    @Nullable
    final String spec;
    @NotNull
    final RepoPath displayPath;
    @NotNull
    final ModelTreeNode repository;
    @NotNull
    final FileStatusEntry status;
    /**
     * Passed in by the caller; nothing in this class changes it after construction.
     */
    final boolean resolved;
    final boolean expanded;
    final long authorTime;
    final long commitTime;
    @NotNull
    final Revision options;

    /**
     * Stores each argument as given, without checks or copies.
     */
    public LogRequestNodeImpl(@NotNull RepoPath location, @Nullable String spec, @NotNull RepoPath displayPath, @NotNull ModelTreeNode repository,
                              @NotNull FileStatusEntry status, boolean resolved, boolean expanded, long authorTime, long commitTime,
                              @NotNull Revision options) {
        this.location = location;
        this.spec = spec;
        this.displayPath = displayPath;
        this.repository = repository;
        this.status = status;
        this.resolved = resolved;
        this.expanded = expanded;
        this.authorTime = authorTime;
        this.commitTime = commitTime;
        this.options = options;
    }

    @Override
    public String toString() {
        // Joins the toString of the display path and the status with one space. The spec, times,
        // flags and options are left out.
        return displayPath + " " + status;
    }
}
