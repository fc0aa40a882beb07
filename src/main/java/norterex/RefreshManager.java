/*
 * Keeps one RefreshControllerPair of FileWatchTasks for each RootTracker and drives their
 * lifecycle. register and unregister add or remove the pair under the lock and hand the starting
 * or disposing of the watchers to the scheduler. stop pauses a location's watchers. resume ends
 * the pause, gathers the paths the watchers stored along with the caller's paths, scans them and
 * merges the results into one ChangeSnapshot. isIdle checks the given locations' watchers, and
 * refreshPaths passes paths to the watchers of the locations whose git dir or common root equals
 * one of them.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class RefreshManager
{
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.refresh");

    /**
     * Maps each RootTracker to its RefreshControllerPair. Every access happens under this object's
     * lock, including isIdle's lookup for each location.
     */
    private final Map controllers = new HashMap();

    private final ExportCallback cache;

    private final BackgroundContext scheduler;

    private final PathSettings settings;

    private final ListenerList listeners;

    public RefreshManager(@NotNull ExportCallback cache, @NotNull BackgroundContext repository,
            @NotNull PathSettings settings,
            @NotNull ListenerList listeners)
    {
        this.cache = cache;
        this.scheduler = repository;
        this.settings = settings;
        this.listeners = listeners;
    }

    public synchronized void register(@NotNull RootTracker location)
    {
        // Registering the same location twice fails this assertion; setRoot checks containsKey
        // first to avoid that.
        Assertions.require(!controllers.containsKey(location));

        Path commonRoot = location.getCommonRoot();
        Path gitDir = location.getGitDir();
        Path mainRoot = location.getMainRoot();
        FileWatchTask mainWatchController = null;
        FileWatchTask commonWatchController = null;
        // With a git dir, one watcher (isMain false) covers the git dir. A second watcher (isMain
        // true) covers the main root, but only when relativePath of the git dir and the common
        // root returns null and a main root exists. Without a git dir, a single main watcher
        // covers the common root.
        if (gitDir != null)
        {
            mainWatchController = new FileWatchTask(gitDir, gitDir, commonRoot, false,
                    cache, settings, listeners, scheduler);
            if (PathFormatter.relativePath(gitDir, commonRoot) == null && mainRoot != null)
                commonWatchController = new FileWatchTask(mainRoot, gitDir, commonRoot, true, cache, settings, listeners, scheduler);
        }
        else
        {
            mainWatchController = new FileWatchTask(commonRoot, commonRoot, commonRoot, true,
                    cache, settings, listeners, scheduler);
        }
        RefreshControllerPair ctrl = new RefreshControllerPair(mainWatchController, commonWatchController);
        // The pair is stored before the watchers start, so a stop or unregister call made right
        // after can already find it.
        controllers.put(location, ctrl);

        // Starting runs on the scheduler rather than inside this synchronized method.
        scheduler.execute(() -> {
            ctrl.mainWatcher.start();
            if (ctrl.commonWatcher != null)
                ctrl.commonWatcher.start();
        });
    }

    /** Makes the root the only one watched: the others are unregistered. */
    public synchronized void setRoot(@NotNull RootTracker root)
    {
        // The keys are copied first because unregister removes entries from the map during the
        // loop. Trackers are compared by identity, so an equal but different instance is removed
        // here and then registered again below.
        for (RootTracker location : new ArrayList<RootTracker>((Set<RootTracker>) controllers.keySet()))
            if (location != root)
                unregister(location);
        if (!controllers.containsKey(root))
            register(root);
    }

    /** Stops watching every location, e.g. when the window closes. */
    public synchronized void dispose()
    {
        for (RootTracker location : new ArrayList<RootTracker>((Set<RootTracker>) controllers.keySet()))
            unregister(location);
    }

    public synchronized void unregister(@NotNull RootTracker location)
    {
        // Removal takes effect at once under the lock, while disposal of the watchers is queued on
        // the scheduler. An unknown location is ignored.
        RefreshControllerPair controllers = (RefreshControllerPair) this.controllers.remove(location);
        if (controllers == null)
            return;

        scheduler.execute(() -> {
            controllers.mainWatcher.dispose();
            if (controllers.commonWatcher != null)
                controllers.commonWatcher.dispose();
        });
    }

    public synchronized void stop(@NotNull RootTracker location)
    {
        LOG.debug("Stop refreshing for " + location.getRootPath());
        RefreshControllerPair controllers = (RefreshControllerPair) this.controllers.get(location);
        if (controllers == null)
            return;

        // Pausing only stores further changes; nothing is scanned again until resume calls
        // getPaths.
        controllers.mainWatcher.pause();
        if (controllers.commonWatcher != null)
            controllers.commonWatcher.pause();
    }

    public synchronized @NotNull ChangeSnapshot resume(@NotNull RootTracker location, @NotNull Set paths)
    {
        LOG.debug("Resume refreshing for " + location.getRootPath());
        RefreshControllerPair controllers = (RefreshControllerPair) this.controllers.get(location);

        // The caller's paths always go to the common-root scan. The first watcher's stored paths
        // join them when that watcher is not main and go to the main scan otherwise.
        Set commonRootPaths = new HashSet(paths);
        Set mainPaths = new HashSet();
        boolean fullCommonRootScan = false;
        if (controllers != null)
        {
            // getPaths also ends that watcher's pause.
            Set inactivePaths = controllers.mainWatcher.getPaths();
            if (LOG.isDebugEnabled())
                LOG.debug("  mainPaths: " + inactivePaths);
            Set commitScanPaths = !controllers.mainWatcher.isMain() ? commonRootPaths : mainPaths;
            commitScanPaths.addAll(inactivePaths);

            if (controllers.commonWatcher != null)
            {
                inactivePaths = controllers.commonWatcher.getPaths();
                if (LOG.isDebugEnabled())
                    LOG.debug("  commonRootPaths: " + inactivePaths);

                // The second watcher's stored paths are not added to either path set. They only
                // decide, through a commit-change check against that watcher's root, whether
                // commits count as changed.
                ChangeSnapshot snapshot = PathScanner.scan(inactivePaths, new MainScanFilter(controllers.commonWatcher.getRootPath()));
                fullCommonRootScan = snapshot.isCommitsChanged();
            }
        }

        Path rootPath = location.getRootPath();
        Path commonRoot = location.getCommonRoot();
        Path gitDir = location.getGitDir();
        // Without a git dir, the root path takes its place in the common filter.
        ChangeSnapshot commonSnapshot = PathScanner.scan(commonRootPaths, new CommonScanFilter(gitDir != null ? gitDir : rootPath, commonRoot));

        ChangeSnapshot mainSnapshot = PathScanner.scan(mainPaths, new MainScanFilter(commonRoot));
        // The changes from both scans are combined in one set, and each flag is ORed. For example,
        // an index change seen only in the main scan still sets the index flag of the result.
        Set mergedPaths = new HashSet(commonSnapshot.getChangesFor(false, false));
        mergedPaths.addAll(mainSnapshot.getChangesFor(false, false));

        return new ChangeSnapshot(commonSnapshot.isIndexChanged() || mainSnapshot.isIndexChanged(),
                commonSnapshot.isCommitsChanged() || mainSnapshot.isCommitsChanged() || fullCommonRootScan,
                mergedPaths);
    }

    /**
     * Only the map lookup is synchronized; any I/O error or unregistered location counts as not idle.
     */
    public boolean isIdle(Collection collection)
    {
        try
        {
            // An inactive or suspended state makes the result false before any location is
            // checked. With an active state, an empty collection gives true.
            boolean isActiveAndNotSuspended = settings.isActive() && !settings.isSuspended();
            if (!isActiveAndNotSuspended)
                return false;

            for (RootTracker location : (Collection<RootTracker>) collection)
            {
                RefreshControllerPair controllers;
                synchronized (this)
                {
                    controllers = (RefreshControllerPair) this.controllers.get(location);
                }
                if (controllers == null)
                {
                    LOG.warn("No controllers registered for " + location + ".");
                    return false;
                }
                // A watcher's isIdle can throw an IOException, which the catch below turns into
                // false.
                if (!controllers.mainWatcher.isIdle() || controllers.commonWatcher != null && !controllers.commonWatcher.isIdle())
                    return false; // active change monitor detected
            }
        }
        catch (IOException e)
        {
            LOG.warn(e.getMessage(), e);
            return false;
        }
        return true;
    }

    public synchronized void refreshPaths(List paths)
    {
        // For each path, only the first location whose git dir or common root equals it adds its
        // watchers. If several paths match the same location, its watchers are added more than
        // once.
        List activeWatchers = new ArrayList();
        for (Path path : (List<Path>) paths)
        {
            for (RootTracker location : (Set<RootTracker>) controllers.keySet())
            {
                if (!Objects.equals(location.getGitDir(), path) && !Objects.equals(location.getCommonRoot(), path))
                    continue;

                // found a match
                RefreshControllerPair controllers = (RefreshControllerPair) this.controllers.get(location);
                List activePairs = new ArrayList();
                activePairs.add(controllers.mainWatcher);
                if (controllers.commonWatcher != null)
                    activePairs.add(controllers.commonWatcher);

                activeWatchers.addAll(activePairs);
                break;
            }
        }
        // Each path is then passed with every collected watcher, not just the watchers of its own
        // location. For example, two paths that match two different locations each go out with all
        // of their watchers.
        FilterOperation[] activeWatchersArray = (FilterOperation[]) activeWatchers.toArray(new FilterOperation[0]);
        for (Path path : (List<Path>) paths)
            PathScanner.applyFilters(path, activeWatchersArray);
    }
}
