/*
 * Immutable value giving a thread's position; the path may be null, and equality compares path,
 * line and outdated flag.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.Nullable;

/**
 * Where a review thread sits: a file and line, and whether the line is outdated by later commits.
 */
public final class ReviewThread {
    @Nullable
    private final RepoPath path;
    private final int line;
    private final boolean outdated;

    public ReviewThread(@Nullable RepoPath path, int line, boolean outdated) {
        this.path = path;
        this.line = line;
        this.outdated = outdated;
    }

    @Nullable
    public RepoPath getPath() {
        return path;
    }

    public int getLine() {
        return line;
    }

    public boolean isOutdated() {
        return outdated;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof check also rejects null.
        if (!(obj instanceof ReviewThread)) {
            return false;
        }
        final ReviewThread other = (ReviewThread) obj;
        return line == other.line && outdated == other.outdated && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // The hash leaves out the outdated flag, so two threads that differ only in that flag hash
        // alike but compare unequal.
        return Objects.hashCode(path) * 31 + line;
    }
}
