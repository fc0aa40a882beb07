/*
 * Watches one directory tree and reports its changes to an ExportCallback. Changed paths arrive in
 * onPathsChanged; unless the task is paused, they are scanned at once in onRefresh with a filter
 * chosen by isMain, and the listener is called only if commits or paths changed. pause and
 * getPaths work as a pair: between the two calls, changes are stored, and getPaths ends the pause,
 * clears the store and returns the stored paths for the caller to scan. The paused, refreshing and
 * stored-path state is guarded by the object's own lock.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final
class FileWatchTask extends FilterOperation
{
    @NotNull
    private final Path rootPath;

    @NotNull
    private final Path gitDir;

    @NotNull
    private final Path commonRoot;

    private final boolean isMain;

    @NotNull
    private final ExportCallback listener;

    /**
     * Paths reported while paused. They are filled in onPathsChanged and emptied by getPaths and
     * dispose.
     */
    private final Set pausedPaths = new HashSet();

    private boolean paused;

    /**
     * True while onRefresh runs outside the lock, so that isIdle can report a refresh in progress.
     */
    private boolean refreshing;

    public FileWatchTask(@NotNull Path rootPath, @NotNull Path gitDir, @NotNull Path commonRoot, boolean isMain,
            @NotNull ExportCallback listener,
            @NotNull PathSettings settings, @NotNull ListenerList listenerList, @NotNull BackgroundContext scheduler)
    {
        super(rootPath, settings, listenerList, scheduler);
        this.rootPath = rootPath;
        this.gitDir = gitDir;
        this.commonRoot = commonRoot;
        this.isMain = isMain;
        this.listener = listener;
    }

    /** The tree is watched in the file system; its changes are handed on as the reported ones. */
    @Override
    @Nullable
    protected Watcher createWatcher(@NotNull Path rootPath, @NotNull PathFilter configurator, @NotNull WatchCallback context)
            throws IOException
    {
        return WatcherFactory.create(rootPath, configurator, context);
    }

    // -- PathFilter

    @Override
    @Nullable
    protected WatchedRoot scanPath(@NotNull Path path, @NotNull PathSettings settings, @NotNull PathAttributes attributes)
            throws IOException
    {
        return RefreshPathFactory.create(path, settings, attributes);
    }

    @Override
    protected void onRefresh(Set refreshPaths)
    {
        // A main tree is scanned with a MainScanFilter on its root; any other tree uses a
        // CommonScanFilter that also takes the common root.
        ChangeSnapshot snapshot = PathScanner.scan(refreshPaths, isMain ? new MainScanFilter(rootPath)
                : new CommonScanFilter(rootPath, commonRoot));
        boolean commitsChanged = snapshot.isCommitsChanged();
        Set<PathChange> changes = new HashSet<PathChange>(snapshot.getChangesFor(true, false));
        // No export happens when commits are unchanged and the change set is empty.
        if (commitsChanged || changes.size() > 0)
            listener.export(commitsChanged, changes, GraphUpdateMode.DEFAULT, gitDir);
    }

    @Override
    protected void onPathsChanged(Set paths)
    {
        synchronized (this)
        {
            // While paused the changes are only collected; getPaths hands them over.
            if (paused)
            {
                pausedPaths.addAll(paths);
                return;
            }
            // The flag is set under the lock, but onRefresh runs outside it, so a pause or isIdle
            // call made meanwhile does not wait for the scan to finish.
            refreshing = true;
        }
        try
        {
            onRefresh(paths);
        }
        finally
        {
            // Clearing the flag in the finally block also covers a scan that throws; otherwise
            // isIdle would keep returning false.
            synchronized (this)
            {
                refreshing = false;
            }
        }
    }

    /** Stops refreshing; changes are collected until getPaths is called. */
    public synchronized void pause()
    {
        paused = true;
    }

    /** Ends a pause and hands over the changes collected meanwhile, for the caller to rescan. */
    @NotNull
    public synchronized Set getPaths()
    {
        paused = false;
        Set paths = new HashSet(pausedPaths);
        pausedPaths.clear();
        return paths;
    }

    /** Whether the tree is watched and no refresh of it is running. */
    public synchronized boolean isIdle() throws IOException
    {
        return !refreshing && isWatching();
    }

    public void dispose()
    {
        stop();
        synchronized (this)
        {
            // Stored paths are dropped after stop, so a later getPaths call returns an empty set.
            pausedPaths.clear();
        }
    }

    public boolean isMain()
    {
        return isMain;
    }

    @NotNull
    public Path getRootPath()
    {
        return rootPath;
    }
}
