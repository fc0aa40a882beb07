package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Watches one repository root and refreshes the changed paths: changes are collected (as
 * PathChange) while a refresh is scheduled, and refreshed together.
 */
public abstract class AbstractRefreshController implements FileChangeListener {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.refresh");

    @NotNull
    private final Path path;
    @NotNull
    private final RefreshPreferences preferences;
    @NotNull
    private final RefreshTaskFactory factory;
    @NotNull
    private final BackgroundContext inlineExecutor;

    private final Set pending = new HashSet();
    private boolean scheduled;
    private boolean disposed;
    @Nullable
    private WatchedRoot watchedRoot;

    protected AbstractRefreshController(@NotNull Path path, @NotNull RefreshPreferences preferences,
                                        @NotNull RefreshTaskFactory factory, @NotNull BackgroundContext inlineExecutor) {
        this.path = path;
        this.preferences = preferences;
        this.factory = factory;
        this.inlineExecutor = inlineExecutor;
    }

    /** Starts watching the path with the file monitor; null if the path cannot be watched. */
    @Nullable
    protected abstract WatchedRoot createController(@NotNull Path path, @NotNull RefreshPreferences preferences,
                                                    @NotNull FileChangeListener handler) throws IOException;

    /** Refreshes the changes (PathChange). */
    protected abstract void refreshPaths(Set paths);

    /** Starts watching. */
    public void start() {
        final WatchedRoot created;
        try {
            created = createController(path, preferences, this);
        } catch (IOException e) {
            LOG.warn("Cannot watch " + path + ": " + e.getMessage(), e);
            return;
        }
        synchronized (this) {
            watchedRoot = created;
        }
    }

    /** Drops the changes not refreshed yet. */
    public synchronized void stop() {
        pending.clear();
    }

    /** Stops taking changes for good. */
    public synchronized void dispose() {
        disposed = true;
        pending.clear();
        watchedRoot = null;
    }

    /** The changes (PathChange) not refreshed yet. */
    @NotNull
    public synchronized Set getPendingPaths() {
        return new HashSet(pending);
    }

    /** Whether the path is being watched, so that its changes are seen. */
    public synchronized boolean isReady() throws IOException {
        return watchedRoot != null && !disposed;
    }

    @Override
    public void fileChanged(@NotNull WatchedRoot root, @NotNull RepoPath changedPath, @NotNull ChangeKind kind) {
        synchronized (this) {
            if (disposed) {
                return;
            }
            // read as the first commit's scanner reads it, e.g. a changed .gitignore as its whole folder
            pending.addAll(PathScanner.scan(Collections.singleton(new PathChange(changedPath, kind)), new MainScanFilter(path)).getChangesFor(true, false));
            if (scheduled) {
                return;
            }
            scheduled = true;
        }
        factory.schedule(this::refreshPending);
    }

    private void refreshPending() {
        final Set paths;
        synchronized (this) {
            scheduled = false;
            if (disposed || pending.isEmpty() || !preferences.isEnabled() || preferences.isSuspended()) {
                // Held back changes stay pending until the next change schedules a refresh.
                return;
            }
            paths = new HashSet(pending);
            pending.clear();
        }
        inlineExecutor.execute(() -> refreshPaths(paths));
    }
}
