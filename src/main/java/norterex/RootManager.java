/*
 * Manages the lifecycle of repository roots and of the background tasks bound to the repositories
 * found under them. openRoot only builds a RepoModel. addRoot registers it with listeners,
 * indexer, scanner and workspace cache; removeRoot undoes that and unschedules its repositories.
 * scanRoot requests a full refresh whose callback calls syncRoots, which the SyncRootListener
 * registered in the constructor also calls. syncRoots compares the paths recorded in rootPaths
 * with the model's current VALID nodes, scheduling new ones and unscheduling vanished ones; every
 * rootPaths access holds the instance lock.
 */
package norterex;

import com.miratra.git.core.executable.GitExecutableProvider;
import com.miratra.norterex.RepoContext;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RootManager implements RootHandler<RepoModel> {

    private static final JdkLogger logger = LoggerFactory.getLogger("norterex.project.ui");

    private final OpenRootRegistry listeners;
    private final RootIndexer indexer;
    private final RepositoryRefresher scanner;
    private final RootTaskService rootTasks;
    private final IndexPreparer sessionFactory;
    /**
     * Handed to every RepoModel built by openRoot.
     */
    private final IndexStore refResolver;
    @NotNull
    private final RootTaskService workspaceCache;
    private final RepositoryMonitor rootMonitor;
    private final StatusTracker statusTracker;
    private final RootTaskScheduler taskScheduler;
    private final ToolView executor;
    /**
     * Maps each root path to the repository paths whose tasks are currently scheduled; syncRoots
     * compares against it.
     */
    private final CommentGraph rootPaths;
    private final DirectoryProvider repositoryFactory;
    private final GitExecutableProvider executable;

    public RootManager(
            OpenRootRegistry listeners,
            RootIndexer indexer,
            RepositoryRefresher scanner,
            RepoView view,
            RootTaskService rootTasks,
            TaskQueue taskQueue,
            ToolView signerProvider,
            @NotNull AppContext.Notices notices,
            @NotNull NoticePlace place,
            @NotNull GitExecutableProvider executable,
            @NotNull StatusTracker statusTracker,
            @NotNull IndexPreparer sessionFactory,
            @NotNull IndexStore refResolver,
            @NotNull RootTaskService workspaceCache,
            @NotNull RepoContext context,
            @NotNull DialogParent parent) {

        // Rejects nulls up front so the RepositoryMonitor built below never receives a null provider,
        // executable or context.
        if (notices == null) {
            failNotNull(0);
        }
        if (place == null) {
            failNotNull(1);
        }
        if (executable == null) {
            failNotNull(2);
        }
        if (statusTracker == null) {
            failNotNull(3);
        }
        if (sessionFactory == null) {
            failNotNull(4);
        }
        if (refResolver == null) {
            failNotNull(5);
        }
        if (workspaceCache == null) {
            failNotNull(6);
        }
        if (context == null) {
            failNotNull(7);
        }
        if (parent == null) {
            failNotNull(8);
        }

        this.rootPaths = CommentGraph.create();

        this.listeners = listeners;
        this.scanner = scanner;
        this.rootTasks = rootTasks;
        this.indexer = indexer;
        this.taskScheduler = context.getTaskScheduler();
        this.executor = signerProvider;
        this.repositoryFactory = context.getDirectoryProvider();
        this.executable = executable;
        this.sessionFactory = sessionFactory;
        this.refResolver = refResolver;
        this.workspaceCache = workspaceCache;
        // The loose-object checks run once a day per repository; a check under the limit, or
        // a garbage collection, completes the repository's record.
        final Map<Path, GcRecord> gcRecords = new HashMap<>();
        // Answers the monitor's GC queries with one record per root path, created on first request
        // and never removed here. getRecord locks the anonymous runner, so two threads cannot
        // create two records for the same path.
        final ScanRunner gcContext = new ScanRunner() {
            @NotNull
            @Override
            public GcPolicy getGcPolicy() {
                return () -> 1;
            }

            @NotNull
            @Override
            public synchronized GcRecord getRecord(@NotNull FileNode root) {
                return gcRecords.computeIfAbsent(root.getPath(), path -> new GcRecord(null));
            }
        };
        // One monitor serves every root. It does the per-repository scheduling that
        // scheduleRootTasks and unscheduleRootTasks request, and supplies a listener for each new
        // RepoModel.
        this.rootMonitor = new RepositoryMonitor(
                taskQueue,
                view.getClientEnvironmentFactory(),
                context.getClientEnvironment()::createClientEnvironmentGlobals,
                context.getServices().getBrowserService(),
                notices,
                place,
                executable,
                gcContext,
                context.getEventStore(),
                context.getServices().getProcessFactory(),
                context.getDistributedLicense(),
                context.getLicenseState(),
                context.getFlowSettings(),
                context.getUsageStats(),
                context.getSettingsHolder(),
                context.createConnection(parent),
                context.getActionSet(),
                parent
        );
        this.statusTracker = statusTracker;

        // Registered last, after every field is assigned, so root-change notifications reach a
        // fully built manager, which forwards them to syncRoots.
        listeners.addListener(new SyncRootListener(this));
    }

    @Override
    @NotNull
    public RepoModel openRoot(@NotNull Path pathToRoot, @Nullable RepoModel parentRoot) {
        if (pathToRoot == null) {
            failNotNull(9);
        }

        // Each root gets its own monitor listener. Nothing is registered here; addRoot is what
        // puts the root under scanning and tracking.
        RepoModel root = RepoModel.create(
                new ClientConfig(pathToRoot),
                repositoryFactory,
                executable,
                rootMonitor.createListener(),
                sessionFactory,
                refResolver,
                true
        );
        // A null here raises IllegalStateException through failNotNull(10).
        if (root == null) {
            failNotNull(10);
        }
        return root;
    }

    @Override
    public void addRoot(@NotNull RepoModel root) {
        if (root == null) {
            failNotNull(11);
        }

        listeners.add(root);
        indexer.register(root);
        // Requests an initial refresh with an empty change list and no callback; unlike scanRoot,
        // it does not call syncRoots itself.
        scanner.scheduleRefreshWithCallback(
                root,
                Collections.emptyList(),
                true,
                true,
                false,
                null
        );
        workspaceCache.track(root.getPath());
    }

    @Override
    public void removeRoot(@NotNull RepoModel root) {
        if (root == null) {
            failNotNull(12);
        }

        workspaceCache.untrack(root.getPath());
        listeners.remove(root);
        indexer.unregister(root);
        scanner.cancelRefresh(root);
        // Only repositories still listed among the model's nodes are unscheduled and dropped from
        // the status tracker.
        for (ModelNode model : root.getNodes()) {
            unscheduleRootTasks(root, model.getPath());
            statusTracker.forget(model.getPath());
        }
    }

    @Override
    public void scanRoot(@NotNull RepoModel root) {
        if (root == null) {
            failNotNull(13);
        }

        logger.debug("Starting to scan " + root.getPath());

        // A RECURSIVE change at RepoPath.ROOT covers the whole root; the callback runs when that
        // refresh completes.
        scanner.scheduleRefreshWithCallback(
                root,
                Collections.singletonList(
                        new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE)
                ),
                false,
                true,
                false,
                () -> {
                    logger.debug("Root '" + root.getPath() + "' scanned.");
                    // Sorting by key, case-sensitively, only orders the debug output; syncRoots
                    // does not depend on it.
                    List<ModelNode> entries = CollectionUtils.sorted(
                            root.getNodes(),
                            (left, right) -> PathOrder.CASE_SENSITIVE.compare(left.getKey(), right.getKey())
                    );
                    for (ModelNode entry : entries) {
                        RepositoryConfig repositoryConfig = entry.getRepositoryConfig();
                        if (repositoryConfig == null) {
                            logger.debug("  " + entry.getKey());
                        } else {
                            logger.debug("  " + entry.getKey() + ": " + repositoryConfig.getRemotes() + ", " + repositoryConfig.getRefEntries());
                        }
                    }
                    // Rebuilds task scheduling from the freshly scanned nodes.
                    syncRoots(root);
                }
        );
    }

    /**
     * Stops scheduling in this order: executor registrations, root tasks, the scanner, then all
     * monitor tasks. rootPaths and the listener registration are left as they are.
     */
    public void shutdown() {
        taskScheduler.unregisterAll(executor);
        rootTasks.cancel();
        scanner.stop();
        rootMonitor.unscheduleAll();
    }

    // Schedules tasks for newly found repositories and unschedules those that disappeared.
    final synchronized void syncRoots(@NotNull RepoModel composite) {
        if (composite == null) {
            failNotNull(14);
        }

        Path rootPath = composite.getPath();
        Set<Path> oldScheduledPaths;
        // The whole sync runs under the instance lock, so a concurrent call cannot see a
        // half-rebuilt map.
        synchronized (this) {
            // Snapshots the previously scheduled paths and clears them; only paths that are still
            // valid are written back below.
            oldScheduledPaths = new HashSet<>(rootPaths.getChildren(rootPath));
            rootPaths.removeAll(rootPath);
        }
        // Example: A and B are scheduled; now A and C are VALID and B is not. A is found in the
        // snapshot and re-recorded with its tasks kept. C is new and gets scheduled. B is not
        // VALID, so scheduleRootTasks returns early, and B, left in the snapshot, is unscheduled
        // after the loop.
        for (ModelNode node : composite.getNodes()) {
            ModelTreeEntry entry = composite.getEntry(node.getKey());
            // A node without a tree entry is skipped; if it was scheduled before, it stays in the
            // snapshot and is unscheduled.
            if (entry == null) {
                continue;
            }

            Path key = node.getPath();
            // Whatever is left in oldScheduledPaths after this loop has disappeared from the
            // model or is no longer VALID.
            boolean removed = node.getStatus() == RepositoryStatus.VALID && oldScheduledPaths.remove(key);
            if (!removed) {
                // Also reached for non-VALID nodes, which scheduleRootTasks ignores.
                scheduleRootTasks(
                        composite,
                        node
                );
            } else {
                synchronized (this) {
                    rootPaths.add(rootPath, key);
                }
            }
        }
        // Their rootPaths entries are already cleared above, so what remains is cancelling clone,
        // scheduler and monitor tasks.
        for (Path key : oldScheduledPaths) {
            unscheduleRootTasks(
                    composite,
                    key
            );
        }
    }

    private void scheduleRootTasks(RepoModel composite, ModelNode node) {
        Path rootPath = composite.getPath();
        // Only VALID repositories get tasks or a rootPaths entry.
        if (node.getStatus() != RepositoryStatus.VALID) {
            return;
        }

        logger.trace("Scheduling root-related tasks for " + node.getPath() + ".");

        Path key = node.getPath();
        synchronized (this) {
            // Recorded before any task is registered, so a later syncRoots treats this path as
            // scheduled.
            rootPaths.add(rootPath, key);
        }
        taskScheduler.registerOnce(key, executor);

        // A clone is scheduled only for repositories that need one; the monitor's tasks are
        // scheduled either way.
        if (node.needsClone()) {
            rootTasks.scheduleClone(
                    node,
                    node.resolveKey(RepoPath.ROOT)
            );
        }
        rootMonitor.scheduleRootTasks(
                node,
                node.resolveKey(RepoPath.ROOT)
        );
    }

    private void unscheduleRootTasks(RepoModel composite, Path key) {
        logger.trace("Unscheduling root-related tasks for " + key + ".");

        // Works from the path alone, so it also handles repositories that are no longer present in
        // the model.
        rootTasks.cancelClone(key);
        taskScheduler.unregisterIfPresent(
                key,
                executor
        );
        synchronized (this) {
            rootPaths.remove(
                    composite.getPath(),
                    key
            );
        }
        rootMonitor.unschedule(key);
    }

    // Reports a violated @NotNull contract; the argument is the parameter index.
    private static void failNotNull(int n) {
        // An n of 10, the null return from openRoot, gives IllegalStateException with no format
        // argument; every other n gives IllegalArgumentException with one argument chosen by the
        // switch below.
        String string = switch (n) {
            default -> "Argument %s for @NotNull parameter must not be null";
            case 10 -> "@NotNull method must not return null";
        };
        Object[] args = new Object[switch (n) {
            default -> 1;
            case 10 -> 0;
        }];
        switch (n) {
            default: {
                args[0] = "9";
                break;
            }
            case 1: {
                args[0] = "10";
                break;
            }
            case 2: {
                args[0] = "11";
                break;
            }
            case 3: {
                args[0] = "12";
                break;
            }
            case 4: {
                args[0] = "13";
                break;
            }
            case 5: {
                args[0] = "14";
                break;
            }
            case 6: {
                args[0] = "15";
                break;
            }
            case 7: {
                args[0] = "16";
                break;
            }
            case 8: {
                args[0] = "17";
                break;
            }
            case 9:
            case 11:
            case 12:
            case 13:
            case 14: {
                args[0] = "0";
                break;
            }
            case 10: {
                break;
            }
        }
        String string2 = String.format(string, args);
        switch (n) {
            default: {
                throw new IllegalArgumentException(string2);
            }
            case 10:
        }
        throw new IllegalStateException(string2);
    }
}
