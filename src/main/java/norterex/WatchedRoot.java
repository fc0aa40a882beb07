package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A repository root watched for changes: changes below excluded paths, or that the ignore filter
 * drops, are not passed on to the listener.
 */
public final class WatchedRoot {
    private final Path root;
    private final FilterOperation filter;
    private final List excludedPaths;
    private final PathLinkResolver linkResolver;
    private final WatchIgnoreFilter ignoreFilter;
    private final FileChangeListener listener;

    private WatchedRoot(@NotNull Path root, @NotNull FilterOperation filter, @NotNull List excludedPaths, @NotNull PathLinkResolver linkResolver,
                        @NotNull WatchIgnoreFilter ignoreFilter, @NotNull FileChangeListener listener) {
        this.root = root;
        this.filter = filter;
        this.excludedPaths = excludedPaths;
        this.linkResolver = linkResolver;
        this.ignoreFilter = ignoreFilter;
        this.listener = listener;
    }

    /** Creates the root and starts watching it in the file system. */
    @NotNull
    public static WatchedRoot create(@NotNull Path root, @NotNull FilterOperation filter, @NotNull List excludedPaths,
                                     @NotNull WatchFileSystem fileSystem, @NotNull PathLinkResolver linkResolver,
                                     @NotNull WatchIgnoreFilter ignoreFilter, @NotNull FileChangeListener listener) throws IOException {
        final WatchedRoot watchedRoot = new WatchedRoot(root, filter, excludedPaths, linkResolver, ignoreFilter, listener);
        fileSystem.watch(root, watchedRoot);
        return watchedRoot;
    }

    @NotNull
    public Path getRoot() {
        return root;
    }

    @NotNull
    public PathLinkResolver getLinkResolver() {
        return linkResolver;
    }

    @NotNull
    public FilterOperation getFilter() {
        return filter;
    }

    /**
     * Whether the path is in the admin directory (the first excluded path) and not in one of its
     * excluded subdirectories, e.g. objects. Lock files don't count: Git takes them for reading the
     * index too, e.g. for a refresh, which would then refresh again.
     */
    private boolean isAdminChange(@NotNull RepoPath path) {
        final RepoPath adminDir = (RepoPath) excludedPaths.get(0);
        if (adminDir.isRoot() || path.equals(adminDir) || !LocalGitRepository.DOT_GIT.getName().equals(adminDir.getName())
            || path.getName().endsWith(".lock")) {
            return false;
        }
        for (int i = 1; i < excludedPaths.size(); i++) {
            if (((RepoPath) excludedPaths.get(i)).isPrefixOf(path)) {
                return false;
            }
        }
        return true;
    }

    /** Called by the file system for a changed file below the root. */
    public void onChange(@NotNull Path file, @NotNull ChangeKind kind) {
        if (!file.startsWith(root)) {
            return;
        }
        final RepoPath path = RepoPath.fromRelative(root.relativize(file).toString().replace('\\', '/'));
        for (Object excluded : excludedPaths) {
            if (((RepoPath) excluded).isPrefixOf(path)) {
                // Directly below .git (its index, HEAD, refs) the repository itself changed, e.g.
                // by a commit: the status of every file may differ, so the root is refreshed.
                if (excludedPaths.indexOf(excluded) == 0 && isAdminChange(path)) {
                    listener.fileChanged(this, RepoPath.ROOT, ChangeKind.RECURSIVE);
                }
                return;
            }
        }
        if (ignoreFilter.shallIgnore(path, kind, file)) {
            return;
        }
        listener.fileChanged(this, path, kind);
    }
}
