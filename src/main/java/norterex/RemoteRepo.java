package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository on a hosting server, identified by its path there, e.g. "owner/name". With
 * ignoreCase set, two instances of the same class with paths differing only in case are equal.
 */
public abstract class RemoteRepo {
    private final RepoPath rootPath;
    private final boolean ignoreCase;

    protected RemoteRepo(@NotNull RepoPath rootPath, boolean ignoreCase) {
        this.rootPath = rootPath;
        this.ignoreCase = ignoreCase;
    }

    @NotNull
    public final RepoPath getRootPath() {
        return rootPath;
    }

    public String getPath() {
        return rootPath.getNativePath();
    }

    /**
     * The last path segment, e.g. "name" for "owner/name".
     */
    public String getName() {
        return rootPath.getName();
    }

    /**
     * The path without its last segment, or null for a single-segment path.
     */
    public String getOwner() {
        final RepoPath parent = rootPath.getParent();
        return parent != null && !parent.isRoot() ? parent.getNativePath() : null;
    }

    @NotNull
    public String getRepoSlug() {
        return getName();
    }

    public String getFullName() {
        return getPath();
    }

    @Override
    public int hashCode() {
        return (ignoreCase ? rootPath.copyLowerCase() : rootPath).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final RemoteRepo other = (RemoteRepo) obj;
        return ignoreCase == other.ignoreCase && RepoPath.compare(rootPath, other.rootPath, ignoreCase) == 0;
    }

    @Override
    public String toString() {
        return getFullName();
    }
}
