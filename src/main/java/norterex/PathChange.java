package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path of a repository together with the kind of change, or of scan, that concerns it.
 */
public final class PathChange {

    /** The whole repository, everything included. */
    public static final PathChange ALL = new PathChange(RepoPath.ROOT, ChangeKind.ALL);
    /** The repository root and everything below it. */
    public static final PathChange ROOT = new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE);

    @NotNull
    private final RepoPath path;
    @NotNull
    private final ChangeKind kind;

    public PathChange(@NotNull RepoPath path, @NotNull ChangeKind kind) {
        this.path = path;
        this.kind = kind;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public ChangeKind getKind() {
        return kind;
    }

    /**
     * Whether a change of the kind at the path reaches the other path: the path itself always,
     * its direct children for FILES and CHILDREN, and the whole subtree for RECURSIVE.
     */
    public static boolean covers(@NotNull RepoPath path, @NotNull ChangeKind kind, @NotNull RepoPath other, boolean ignoreCase) {
        if (ignoreCase) {
            path = path.copyLowerCase();
            other = other.copyLowerCase();
        }
        if (RepoPath.compare(path, other, false) == 0) {
            return true;
        }
        if (ChangeKind.isAtLeast(kind, ChangeKind.RECURSIVE)) {
            return path.isPrefixOf(other);
        }
        if (ChangeKind.isAtLeast(kind, ChangeKind.FILES)) {
            final RepoPath parent = other.getParent();
            return parent != null && RepoPath.compare(path, parent, false) == 0;
        }
        return false;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PathChange)) {
            return false;
        }
        final PathChange other = (PathChange) obj;
        return path.equals(other.path) && kind == other.kind;
    }

    @Override
    public int hashCode() {
        return Objects.hash(path, kind);
    }

    @Override
    public String toString() {
        return path + " <" + kind + ">";
    }
}
