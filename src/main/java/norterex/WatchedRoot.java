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

    /** Called by the file system for a changed file below the root. */
    public void onChange(@NotNull Path file, @NotNull ChangeKind kind) {
        if (!file.startsWith(root)) {
            return;
        }
        final RepoPath path = RepoPath.fromRelative(root.relativize(file).toString().replace('\\', '/'));
        for (Object excluded : excludedPaths) {
            if (((RepoPath) excluded).isPrefixOf(path)) {
                return;
            }
        }
        if (ignoreFilter.shallIgnore(path, kind, file)) {
            return;
        }
        listener.fileChanged(this, path, kind);
    }
}
