package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches the directory tree below a root and hands the changes found there, as PathChanges
 * relative to the root, to {@link #onPathsChanged}. Changes the application makes itself are
 * reported through the static methods and handed over on {@link #flush()}.
 */
public abstract class FilterOperation {

    private static final List<FilterOperation> running = new CopyOnWriteArrayList<>();
    private static final Map<Path, ChangeKind> pending = new LinkedHashMap<>();

    @NotNull
    private final Path rootPath;
    @NotNull
    private final List<Path> extraRoots;
    @Nullable
    private final PathFilter filter;
    @Nullable
    private final WatchMatcher matcher;
    @Nullable
    private final PathSettings settings;
    private final Set<PathChange> changes = new LinkedHashSet<>();
    @Nullable
    private Watcher watcher;

    protected FilterOperation(@NotNull Path rootPath, @NotNull PathFilter filter, @NotNull WatchMatcher matcher, @NotNull BackgroundContext context) {
        this(rootPath, Collections.emptyList(), filter, matcher, null);
    }

    /** The operation of a repository tree under the watch settings: its watcher sees the whole tree. */
    protected FilterOperation(@NotNull Path rootPath, @NotNull PathSettings settings, @NotNull ListenerList listeners, @NotNull BackgroundContext scheduler) {
        this(rootPath, Collections.emptyList(), PathFilter.UNFILTERED, null, settings);
    }

    private FilterOperation(@NotNull Path rootPath, @NotNull List<Path> extraRoots, @Nullable PathFilter filter,
                            @Nullable WatchMatcher matcher, @Nullable PathSettings settings) {
        this.rootPath = rootPath;
        this.extraRoots = extraRoots;
        this.filter = filter;
        this.matcher = matcher;
        this.settings = settings;
    }

    /**
     * The operation for a repository whose admin directory may lie outside the working tree, as
     * for a linked worktree; changes below either directory count.
     */
    @NotNull
    public static FilterOperation create(@NotNull Path repositoryRoot, @NotNull Path adminRoot) {
        List<Path> extra = adminRoot.startsWith(repositoryRoot) ? Collections.emptyList() : Collections.singletonList(adminRoot);
        return new FilterOperation(repositoryRoot, extra, null, null, null) {
        };
    }

    /**
     * Reports a change at an absolute path; it is handed to the operations on the next flush.
     */
    public static void notifyChanged(@NotNull Path path, @NotNull ChangeKind kind) {
        synchronized (pending) {
            ChangeKind known = pending.get(path);
            if (known == null || ChangeKind.isAtLeast(kind, known)) {
                pending.put(path, kind);
            }
        }
    }

    public static void notifyChange(@NotNull Path path, @NotNull ChangeKind kind) {
        notifyChanged(path, kind);
    }

    public static void markChanged(@NotNull Path path, @NotNull ChangeKind kind) {
        notifyChanged(path, kind);
    }

    /**
     * Hands the reported changes to the running operations whose tree holds them.
     */
    public static void flush() {
        Map<Path, ChangeKind> reported;
        synchronized (pending) {
            reported = new LinkedHashMap<>(pending);
            pending.clear();
        }
        dispatch(reported, running);
    }

    /**
     * Drops the reported changes that were not flushed yet.
     */
    public static void reset() {
        synchronized (pending) {
            pending.clear();
        }
    }

    /**
     * Hands a change at the path to the given operations at once, or to all running ones when
     * none are given.
     */
    public static void apply(@NotNull Path path, @NotNull ChangeKind kind, FilterOperation... operations) {
        dispatch(Collections.singletonMap(path, kind), operations.length > 0 ? Arrays.asList(operations) : running);
    }

    /**
     * Rescans the path in all running operations: the whole tree for a full scan, else its
     * direct children.
     */
    public static void apply(@NotNull Path path, @NotNull ScanMode mode) {
        apply(path, mode == ScanMode.FULL ? ChangeKind.RECURSIVE : ChangeKind.CHILDREN);
    }

    private static void dispatch(@NotNull Map<Path, ChangeKind> reported, @NotNull List<FilterOperation> operations) {
        if (reported.isEmpty()) {
            return;
        }
        for (FilterOperation operation : operations) {
            for (Map.Entry<Path, ChangeKind> entry : reported.entrySet()) {
                operation.addChange(entry.getKey(), entry.getValue());
            }
            operation.checkNow();
        }
    }

    /**
     * Starts watching the tree and registers the operation for reported changes.
     */
    public void start() {
        if (!running.contains(this)) {
            running.add(this);
        }
        if (watcher == null && filter != null) {
            try {
                watcher = createWatcher(rootPath, filter, (path, kind) -> {
                    addChange(path, kind);
                    checkNow();
                });
            } catch (IOException e) {
                // Without a file system watcher only reported changes arrive.
                watcher = null;
            }
        }
    }

    public void stop() {
        running.remove(this);
        if (watcher != null) {
            watcher.close();
            watcher = null;
        }
    }

    /**
     * Hands the changes collected so far to {@link #onPathsChanged} now.
     */
    public void checkNow() {
        Set<PathChange> collected;
        synchronized (changes) {
            if (changes.isEmpty()) {
                return;
            }
            collected = new LinkedHashSet<>(changes);
            changes.clear();
        }
        onPathsChanged(collected);
    }

    @NotNull
    public Path getRootPath() {
        return rootPath;
    }

    /** Whether the tree is watched in the file system, so that its changes are seen unreported. */
    protected boolean isWatching() {
        return watcher != null;
    }

    private void addChange(@NotNull Path path, @NotNull ChangeKind kind) {
        Path root = rootPath;
        if (!path.startsWith(root)) {
            root = null;
            for (Path extra : extraRoots) {
                if (path.startsWith(extra)) {
                    root = extra;
                    break;
                }
            }
            if (root == null) {
                return;
            }
        }
        if (matcher != null && !matcher.matches(path)) {
            return;
        }
        RepoPath relative = RepoPath.fromRelative(root.relativize(path).toString().replace('\\', '/'));
        synchronized (changes) {
            changes.add(new PathChange(relative, kind));
        }
    }

    /**
     * The file system watcher of the tree; null when changes are only reported.
     */
    @Nullable
    protected Watcher createWatcher(@NotNull Path rootPath, @NotNull PathFilter configurator, @NotNull WatchCallback context) throws IOException {
        return null;
    }

    /**
     * Scans a changed path with the operation's settings; null when there is nothing to scan.
     */
    @Nullable
    protected WatchedRoot scanPath(@NotNull Path path, @NotNull PathSettings settings, @NotNull PathAttributes attributes) throws IOException {
        return null;
    }

    /**
     * Called with the changes below the root; by default they are refreshed.
     */
    protected void onPathsChanged(Set paths) {
        onRefresh(paths);
    }

    /**
     * Refreshes the changed paths; nothing to do by default.
     */
    protected void onRefresh(Set refreshPaths) {
    }
}
