package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

/**
 * Helpers for SVN paths ("a/b/c", no leading slash needed) and SVN URLs.
 */
public final class SvnPaths {

    private SvnPaths() {
    }

    /** Whether the URL is the ancestor URL itself or below it, on the same server. */
    public static boolean isAncestor(@NotNull RepositoryUrl ancestor, @NotNull RepositoryUrl url) {
        final SVNURL parent = ancestor.toSvnUrl();
        final SVNURL child = url.toSvnUrl();
        return parent.getProtocol().equals(child.getProtocol())
            && parent.getHost().equalsIgnoreCase(child.getHost())
            && parent.getPort() == child.getPort()
            && SVNPathUtil.isAncestor(parent.getPath(), child.getPath());
    }

    /** The path of the URL below the ancestor URL, "" for the ancestor itself, null if it is not below it. */
    @Nullable
    public static String getRelativePath(@NotNull RepositoryUrl ancestor, @NotNull RepositoryUrl url) {
        if (!isAncestor(ancestor, url)) {
            return null;
        }
        return SVNPathUtil.getRelativePath(ancestor.toSvnUrl().getPath(), url.toSvnUrl().getPath());
    }

    /** The path with the child path appended. */
    @NotNull
    public static String append(@NotNull String path, @NotNull String child) {
        return SVNPathUtil.append(path, child);
    }

    /** The owner path joined with a path below it; a null owner leaves the path as it is. */
    @NotNull
    public static String join(@Nullable String owner, @NotNull String path) {
        return owner == null ? path : SVNPathUtil.append(owner, path);
    }

    /** The path without its last segment, "" for a single segment. */
    @NotNull
    public static String getParentPath(@NotNull String path) {
        return SVNPathUtil.removeTail(path);
    }

    /** Whether the path is below the parent path; strict leaves out the parent itself. */
    public static boolean isSubpath(@NotNull String path, @NotNull String parent, boolean strict) {
        final String child = trimSlashes(path);
        final String ancestor = trimSlashes(parent);
        if (!SVNPathUtil.isAncestor(ancestor, child)) {
            return false;
        }
        return !strict || !ancestor.equals(child);
    }

    @NotNull
    private static String trimSlashes(@NotNull String path) {
        int start = 0;
        int end = path.length();
        while (start < end && path.charAt(start) == '/') {
            start++;
        }
        while (end > start && path.charAt(end - 1) == '/') {
            end--;
        }
        return path.substring(start, end);
    }
}
