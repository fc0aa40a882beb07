/*
 * Queues refresh operations for local repositories and skips any repository that the state manager
 * reports as cloning. Default scheduling attaches a RefreshGate that, when consulted, records the
 * repository's paths in pendingRefreshes and starts a PostponedRefreshTimer, which reschedules
 * them later. refreshRepositoryNow runs an operation at once instead of queueing it. As a
 * RefreshBatchListener, it refreshes immediately when a batch finishes and schedules a refresh
 * when a batch starts.
 */
package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryRefresher extends QueuedRefreshManager implements RefreshBatchListener
{

    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.refresh");

    private final ClientEnvironmentFactory clientEnvironmentFactory;
    private final TaskRunner providerFactory;
    private final ScanSettings cloneStatus;
    private final @NotNull RepositoryStateManager repositoryManager;
    private final DialogParent ignoreFilter;
    private final DelayTimer throttler;
    /**
     * Repositories and paths deferred by the gate. Access synchronizes on this object, here and in
     * PostponedRefreshTimer.
     */
    final CommentGraph pendingRefreshes;

    public RepositoryRefresher(
            final String name,
            final ActiveCounter sleepMonitor,
            final ClientEnvironmentFactory clientEnvironmentFactory,
            final BackgroundContext cloner,
            final TaskRunner providerFactory,
            final ScanSettings cloneStatus,
            final @NotNull RepositoryStateManager repositoryManager,
            final DialogParent ignoreFilter
    )
    {
        super(name, sleepMonitor, cloner);

        this.pendingRefreshes = CommentGraph.create();

        this.clientEnvironmentFactory = clientEnvironmentFactory;
        this.providerFactory = providerFactory;
        this.cloneStatus = cloneStatus;
        this.repositoryManager = repositoryManager;
        this.ignoreFilter = ignoreFilter;

        // Delay of 1000 ms without busy sleep. The gate starts the timer only when it is not
        // already running, so paths deferred before it fires are replayed together.
        this.throttler = new PostponedRefreshTimer(this, 1_000L, false);
    }

    public void scheduleRefresh(final RepoModel repository, final Collection/*<WatchedFSFolder>*/ paths)
    {
        // Not forced, no ignore filter, no callback, and postponed through the gate when it is
        // consulted.
        scheduleRefreshWithCallback(repository, paths, false, false, true, null);
    }

    public void refreshRepositoryNow(final RepoModel repository, final Collection/*<WatchedFSFolder>*/ paths)
    {
        // Skips the cloning check and uses RefreshGate.ALWAYS, with no callback and no ignore
        // filter.
        new RepositoryRefreshOperation(repository, paths, false, this.clientEnvironmentFactory, null, RefreshGate.ALWAYS, this.providerFactory, this.cloneStatus, null).run(ExecutionContext.DEFAULT);
    }

    public void scheduleRefreshWithCallback(
            final RepoModel repository,
            final Collection/*<WatchedFSFolder>*/ paths,
            final boolean forced,
            final boolean ignoreStagedOrUnstaged,
            final boolean postponeIfRepoInUse,
            final @Nullable RefreshFinishedCallback callback
    )
    {
        final RepositoryState lock = this.repositoryManager.getState(repository.getPath(), false);
        // For a cloning repository nothing is queued or recorded in pendingRefreshes; the request
        // ends here.
        if (lock != null && lock.isCloning()) {
            LOG.debug("Postponing refresh of '" + repository.getPath() + "' because repository is currently in 'cloning' state.");
            return;
        }

        final RefreshGate refreshGate;
        if (postponeIfRepoInUse) {
            refreshGate = path -> {
                LOG.debug("Postponing refresh of '" + repository.getPath() + "' because repository at '" + path + "' is currently in progress.");

                // collect repository information for later refresh
                synchronized (pendingRefreshes) {
                    pendingRefreshes.addPaths(repository, paths);
                }

                if (!throttler.isRunning()) {
                    // start refresh timer if not running
                    throttler.start();
                }
                // The gate answers false after saving the paths for the timer to reschedule.
                return false;
            };
        } else {
            refreshGate = RefreshGate.ALWAYS;
        }

        // The ignore filter is passed only when ignoreStagedOrUnstaged is true; otherwise null is
        // passed.
        scheduleRefresh(
                new RepositoryRefreshOperation(
                        repository,
                        paths,
                        forced,
                        this.clientEnvironmentFactory,
                        callback,
                        refreshGate,
                        this.providerFactory,
                        this.cloneStatus,
                        ignoreStagedOrUnstaged ? this.ignoreFilter : null
                )
        );
    }

    @Override
    public void onRefreshFinished(final RefreshableRepositoryModel repository, final Collection/*<WatchedFSFolder>*/ paths)
    {
        // A finished batch triggers an immediate, ungated refresh of the same paths.
        refreshRepositoryNow((RepoModel) repository, paths);
    }

    @Override
    public void onRefreshStarted(final RefreshableRepositoryModel repository, final Collection/*<WatchedFSFolder>*/ paths)
    {
        // A started batch schedules a default, gated refresh of the same paths.
        scheduleRefresh((RepoModel) repository, paths);
    }

}
