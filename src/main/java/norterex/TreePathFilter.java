package norterex;

import java.nio.charset.StandardCharsets;

import org.eclipse.jgit.treewalk.TreeWalk;
import org.eclipse.jgit.treewalk.filter.PathFilter;
import org.eclipse.jgit.treewalk.filter.TreeFilter;
import org.jetbrains.annotations.NotNull;

/**
 * JGit tree filter that leads a walk down to one path: it lets the path's parent directories,
 * the path and its content through, and tells which entry is the path itself.
 */
final class TreePathFilter extends TreeFilter {

    @NotNull
    private final PathFilter filter;
    @NotNull
    private final byte[] path;
    private final boolean includeDirs;

    /**
     * @param path        slash-separated, without a leading slash
     * @param includeDirs whether a directory at the path counts as a match, not only a file
     */
    @NotNull
    static TreePathFilter create(@NotNull String path, boolean includeDirs) {
        return new TreePathFilter(PathFilter.create(path), includeDirs);
    }

    private TreePathFilter(@NotNull PathFilter filter, boolean includeDirs) {
        this.filter = filter;
        this.path = filter.getPath().getBytes(StandardCharsets.UTF_8);
        this.includeDirs = includeDirs;
    }

    /**
     * True when the walk's current entry is the path itself.
     */
    boolean isMatch(@NotNull TreeWalk walk) {
        if (walk.getPathLength() != path.length || walk.isPathMatch(path, path.length) != 0) {
            return false;
        }
        return includeDirs || !walk.isSubtree();
    }

    @Override
    public boolean include(TreeWalk walker) {
        return filter.include(walker);
    }

    @Override
    public boolean shouldBeRecursive() {
        return filter.shouldBeRecursive();
    }

    @Override
    public TreeFilter clone() {
        return this;
    }

    @Override
    public String toString() {
        return "TreePathFilter(" + filter.getPath() + ")";
    }
}
