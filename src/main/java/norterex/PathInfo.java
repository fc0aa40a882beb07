package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Where a changed path lies, as ScanContext.resolve works it out: the path itself, and for a path
 * in an administrative directory the path relative to that directory and the root of the working
 * tree the directory belongs to. Meant to be reused; the fields hold the last result.
 */
public final class PathInfo {

    @Nullable
    public RepoPath adminPath;
    @Nullable
    public RepoPath nestedPath;
    @Nullable
    public RepoPath parentPath;

    public void clear() {
        adminPath = null;
        nestedPath = null;
        parentPath = null;
    }

    @Override
    public String toString() {
        return adminPath + " (" + nestedPath + " in " + parentPath + ")";
    }
}
