package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which paths of a Subversion branch stay out of the Git history. A path is asked for in
 * two ways: as a directory to descend into and as a file (or property holder) to receive; both
 * fall back to {@link #excludes}. It also tracks the depth of a skipped subtree, so that every
 * call below an excluded directory is dropped until the matching close.
 */
public class PathFilter {

    /**
     * Excludes nothing.
     */
    public static final PathFilter UNFILTERED = new PathFilter();
    public static final PathFilter always = UNFILTERED;

    /**
     * Git cannot store a ".git" entry inside a tree.
     */
    public static final PathFilter BASIC = new SegmentFilter(".git");
    /**
     * Subversion working copy administrative directories.
     */
    public static final PathFilter STANDARD = new SegmentFilter(".svn");
    /**
     * Names Git rejects as tree entries.
     */
    public static final PathFilter SYSTEM = new SegmentFilter(".", "..");
    /**
     * Properties are dropped by the editors themselves; no path is left out for them.
     */
    public static final PathFilter PROPERTIES = new PathFilter();
    /**
     * Copy sources are dropped by the editors themselves; no path is left out for them.
     */
    public static final PathFilter COPIES = new PathFilter();
    /**
     * Everything of bindings that map to Git tags.
     */
    public static final PathFilter TAGS = new PathFilter() {
        @Override
        public boolean excludes(@Nullable BranchBinding branch, @NotNull String path, boolean isDirectory) {
            return branch != null && branch.getGitReference().isTag();
        }
    };
    /**
     * Everything of bindings that map to neither the trunk nor a tag.
     */
    public static final PathFilter BRANCHES = new PathFilter() {
        @Override
        public boolean excludes(@Nullable BranchBinding branch, @NotNull String path, boolean isDirectory) {
            if (branch == null) {
                return false;
            }
            Branch ref = branch.getGitReference();
            return !ref.isTag() && !"trunk".equals(PathUtils.lastSegment(ref.getName()));
        }
    };

    /**
     * Properties the server sends for every entry; they are passed on even for excluded files.
     */
    public static boolean isAlwaysSentProperty(@NotNull String name) {
        return name.startsWith("svn:entry:") || name.startsWith("svn:wc:");
    }

    /**
     * Directory properties that describe the children (ignores, merge tracking, externals); they
     * are passed on even when the directory itself is excluded as a file.
     */
    public static boolean isSpecialProperty(@NotNull String name) {
        return name.equals("svn:ignore") || name.equals("svn:global-ignores")
                || name.equals("svn:mergeinfo") || name.equals("svn:externals")
                || isAlwaysSentProperty(name);
    }

    // Depth of the excluded subtree currently walked; zero when not inside one.
    private int skipDepth;

    /**
     * Whether the path is left out, whatever way it is asked for.
     */
    public boolean excludes(@Nullable BranchBinding branch, @NotNull String path, boolean isDirectory) {
        return false;
    }

    // Asked for a directory to descend into.
    protected boolean acceptsPath(BranchBinding branch, String path, boolean isDirectory) {
        return excludes(branch, path, isDirectory);
    }

    // Asked for a file or a property holder.
    protected boolean rejectsPath(BranchBinding branch, String path, boolean isDirectory) {
        return excludes(branch, path, isDirectory);
    }

    protected boolean matchesAnyFilter(BranchBinding branch, String path, boolean directory) {
        return acceptsPath(branch, path, directory);
    }

    public boolean acceptsAnyFilter(BranchBinding branch, String path, boolean directory) {
        return rejectsPath(branch, path, directory);
    }

    public boolean excludesDir(BranchBinding branch, String path, boolean directory) {
        return matchesAnyFilter(branch, path, directory);
    }

    public boolean excludesFile(BranchBinding branch, String path, boolean directory) {
        return acceptsAnyFilter(branch, path, directory);
    }

    public boolean isDirectoryExcluded(BranchBinding branch, String path, boolean directory) {
        return excludesDir(branch, path, directory);
    }

    public boolean isFileExcluded(BranchBinding branch, String path, boolean directory) {
        return excludesFile(branch, path, directory);
    }

    public boolean isIgnored(BranchBinding branch, String path, boolean directory) {
        return excludesDir(branch, path, directory) || excludesFile(branch, path, directory);
    }

    public boolean accepts(BranchBinding branch, String path, boolean directory) {
        return !isIgnored(branch, path, directory);
    }

    public boolean isSkipping() {
        return skipDepth > 0;
    }

    public boolean isInExcluded() {
        return isSkipping();
    }

    public void enterSkipped() {
        skipDepth++;
    }

    public void enterExcluded() {
        enterSkipped();
    }

    public void leaveSkipped() {
        skipDepth--;
    }

    public void leaveExcluded() {
        leaveSkipped();
    }

    /**
     * Excludes paths that have one of the given names as a segment.
     */
    private static final class SegmentFilter extends PathFilter {
        private final String[] names;

        SegmentFilter(String... names) {
            this.names = names;
        }

        @Override
        public boolean excludes(@Nullable BranchBinding branch, @NotNull String path, boolean isDirectory) {
            for (Object segment : PathUtils.segmentsOf(path)) {
                for (String name : names) {
                    if (name.equalsIgnoreCase((String) segment)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
