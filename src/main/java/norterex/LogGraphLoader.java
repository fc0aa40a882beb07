/*
 * Drives the log view's commit graph from a BranchCache. startLoading loads the cache in a row
 * task and then starts a reset refresh. loadCommits and refreshWith either rebuild the cache from
 * the repository, or only change its selection and schedule a graph refresh. scheduleCacheRefresh
 * raises the row limit as the view nears the end of the loaded rows. Display steps are posted to
 * the executor through ResourceManager.runAsync.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogGraphLoader extends AbstractGraphController implements LogRefresher {
    private final BranchCache cache;
    private final LogFilterProvider repoSource;
    /**
     * Picks the ref selection for a snapshot; GraphCommitAdapter reads it directly.
     */
    final ChooserSelection commitResolver;
    final AbstractCommitLogView executor;
    final RepoAccess context4;

    public LogGraphLoader(@NotNull BranchCache cache, @NotNull ChooserSelection commitResolver, @NotNull LogFilterProvider repoSource, @NotNull AbstractCommitLogView executor, @NotNull ViewRefresher refresher, @NotNull RepoAccess context4, @NotNull BackgroundContext repository, @NotNull RepoSettings settings) {
        super(repository, repoSource, executor, ValueLookup.createDefault(), refresher, settings);

        this.cache = cache;
        this.repoSource = repoSource;
        this.executor = executor;
        this.context4 = context4;
        this.commitResolver = commitResolver;
    }

    /**
     * Loads the branch cache in the background, unless it is loaded already, and then refreshes
     * the graph from it.
     */
    public void startLoading() {
        this.scheduleRowTask(new ActionBase(this.cache.getLocator(), "load") {
            @Override
            protected void perform(@NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
                // The lease is released before the refresh is posted to the executor.
                try (RepoLease lease = context4.open(cache.getLocator())) {
                    cache.load(lease, options);
                }
                ResourceManager.runAsync(() -> startRefresh(GraphUpdateMode.RESET, true, null, Collections.emptySet()), executor);
            }
        }, true, ExecutionContext.DEFAULT, CancelToken.NONE);
    }

    @Nullable
    protected BranchCache findTaskLabel() {
        // Null until the cache holds a snapshot; currentGraph returns this value.
        return this.cache.isLoaded() ? this.cache : null;
    }

    @Override
    public void loadCommits(@NotNull Set commits, @NotNull GraphUpdateMode mode, boolean forceReload, @Nullable RevealTarget callback, @NotNull ExecutionContext options, @NotNull CancelToken monitor) throws OperationFailedException {
        // Unless the mode clears or no head commit is known, only the selection changes:
        // refreshWith runs on the executor and reuses the snapshot. Otherwise the cache is rebuilt
        // from the repository with the requested commits and the current filter, and the graph is
        // then fetched. getState requires a loaded cache.
        if (!(mode.isClearing() | this.cache.getState().getHeadCommit() == null)) {
            ResourceManager.runAsync(() -> {
                this.refreshWith(this.commitResolver.select(this.cache.getState()));
            }, this.executor);
        } else {
            CommitMatchFilter matchFilter = new CommitMatchFilter(this.repoSource.getFilter());

            // Runs on the calling thread with ProgressMonitor.NONE, and cache.update opens its own
            // leases.
            this.cache.update(new GraphCommitAdapter(this), commits, this.context4, matchFilter, this.createLoadAction(mode.isIntermediate()), progressOf(options), ProgressMonitor.NONE);

            ResourceManager.runAsync(() -> {
                this.fetchGraph(null, false, false);
            }, this.executor);
        }

    }

    /**
     * A refresh of the log follows a change of the repository, e.g. by an operation of the window:
     * the given commits are loaded into a cache rebuilt from the repository, as for a reset. The
     * load runs on the graph's own builder, so the window's operation queue does not wait for it.
     */
    @Override
    public void refresh(@NotNull Set items, @NotNull GraphUpdateMode mode, boolean userRequest, @Nullable RevealTarget revelation, @NotNull ExecutionContext context, @NotNull CancelToken cancelToken) throws OperationFailedException {
        startRefresh(GraphUpdateMode.RESET, userRequest, revelation, items);
    }

    /**
     * Reports the progress of a cache rebuild to the execution context.
     */
    @NotNull
    private static ProgressDisplay progressOf(@NotNull ExecutionContext context) {
        return new ProgressDisplay() {
            @Override
            public void setText(@Nullable String text) {
                context.setText(text);
            }

            @Override
            public void setProgress(long value, long maxValue) {
                context.setRange(value, maxValue);
            }
        };
    }

    @Nullable
    protected ActionBase scheduleCacheRefresh(@NotNull BranchCache cache, @NotNull SelectionModel selectionModel, int rowIndex) {
        int count = selectionModel.getCount();

        // Close to the loaded limit while the graph is incomplete: load more rows.
        if (rowIndex > cache.getLimit() - 100 && !cache.getGraph().isComplete()) {
            // Example: with a limit of 1000, row 950 passes 950 > 900, and a count of 1000 sets
            // the limit to 2000. raiseLimit keeps the old value if it is already higher.
            cache.raiseLimit(count + 1000);
            return this.createRefreshTask(null, cache);
        } else {
            return null;
        }
    }

    @Override
    protected boolean acceptsRequest(@NotNull Revelation revelation) {
        return false;
    }

    protected void applyGraph(@NotNull CommitList graph) {
        graph.refresh(RevisionFilter.create(), ChangeFilter.create(), true);
    }

    protected boolean loadGraph(@Nullable CommitList graph, @Nullable CacheView cache, @Nullable Revelation spec) {
        return this.showGraph(graph, null);
    }

    @NotNull
    public BranchCache getCache() {
        return this.cache;
    }

    public void refreshWith(RefSet refSet) {
        // Must run on the dispatch thread. The graph is reloaded even before the cache has a
        // snapshot, and in that case nothing more happens.
        ResourceManager.assertDispatchThread();

        this.reloadGraph();
        if (!this.cache.isLoaded()) {
            return;
        }
        CommitMatchFilter matchFilter = new CommitMatchFilter(this.repoSource.getFilter());

        // Resets the selection to no requested commits and a 1000-row limit. A refresh task is
        // scheduled only when updateState reports a change.
        if ((this.cache.updateState(refSet, Collections.emptySet(), matchFilter, 1000))) {
            this.scheduleRowTask(this.createRefreshTask(null, this.cache), true, ExecutionContext.DEFAULT, CancelToken.NONE);
        }

    }

    @NotNull
    private ActionBase createRefreshTask(@Nullable Revelation revelation, @NotNull BranchCache cache) {
        return new BranchCacheRefreshTask(this, cache.getLocator(), "refresh", revelation);
    }

    @Override
    @Nullable
    protected ActionBase createGraphRow(@NotNull NodeContext context, @NotNull SelectionModel selectionModel, int rowIndex) {
        // Assumes the context is a BranchCache; any other NodeContext fails the cast.
        return this.scheduleCacheRefresh((BranchCache) context, selectionModel, rowIndex);
    }

    @Override
    protected boolean applyGraph(@Nullable GraphModel graph, @Nullable GraphNodeSource cache, @Nullable Revelation spec) {
        return this.loadGraph((CommitList) graph, (CacheView) cache, spec);
    }

    @Override
    protected void onGraphChanged(@NotNull GraphModel graph) {
        this.applyGraph((CommitList) graph);
    }

    @Override
    @Nullable
    protected NodeContext currentGraph() {
        return this.findTaskLabel();
    }
}
