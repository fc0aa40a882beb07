/*
 * Connects a commit log view to a graph that subclasses supply. Filter changes, settings changes
 * and row selections become tasks on one TaskExecutor, and finished graphs are pushed back to the
 * view on the UI thread. fetchGraph reads the current NodeContext state and passes it to
 * applyResult, which calls onGraphChanged and then applyGraph; the graphNotifying and
 * graphUpdating flags guard those calls. showGraph saves and restores row snapshots in graphCache,
 * keyed by repository root. startLoadingTask records IndexedEntry items in pendingEntries through
 * runLater callbacks, and those entries drive the view's loading flag and the tab title built by
 * bindTitle.
 */
package norterex;

import com.miratra.q.core.prop.QPropB;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphController
        implements ViewBase, ScopeProvider
{
    static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.graph.content");
    /**
     * Read by the title runnable in bindTitle: when true and no loading label applies, the loaded
     * node count is appended to the title.
     */
    private static final QPropB commitCountTabTitleProperty = new @QPropDescB(key = "log.commits.showCommitCountInTabTitle", def = false, needsRestart = false, desc = "To see the loaded commit count in the Log's Commit tab title, set this property to `true`.") CommitCountTabTitleProperty();

    /**
     * Used as the title label when a matching pending entry has no label of its own, or when there
     * is no graph root but entries are pending.
     */
    private final static String loadingText = Messages.getString("Loading");

    /**
     * All row and refresh tasks go through this executor, so refreshGraph can cancel them with one
     * call.
     */
    private final TaskExecutor graphBuilder;
    final AbstractCommitLogView context;
    private final PreferencesListener settingsListener;
    private final ValueLookup graphCache;
    private final ViewRefresher eventBus;
    /**
     * Raw list of IndexedEntry, kept sorted by descending index and changed only inside runLater
     * callbacks.
     */
    private final List pendingEntries;
    /**
     * Repository whose rows the view shows now; showGraph compares against it to decide whether to
     * swap row snapshots in graphCache.
     */
    private @Nullable RootedRepository currentKey;
    /**
     * Stays null until bindTitle runs, so updateTitle does nothing before then.
     */
    private ScheduledTask refreshTask;
    /**
     * While true, the filter listener ignores filter changes; it is switched only through
     * setSuspended.
     */
    private boolean refreshSuspended;
    /**
     * Set while applyGraph runs, so the selection listener skips selection events raised by
     * applying a graph.
     */
    private boolean graphUpdating;
    /**
     * Re-entry guard: if onGraphChanged leads back into applyResult, the nested call returns at
     * once.
     */
    private boolean graphNotifying;

    @Nullable
    protected abstract NodeContext currentGraph();

    protected abstract void loadCommits(@NotNull Set referenceFilter,
                                     @NotNull GraphUpdateMode mode,
                                     boolean showFileList,
                                     @Nullable
                                     RevealTarget options,
                                     @NotNull ExecutionContext executionContext,
                                     @NotNull CancelToken token)
            throws OperationFailedException;

    protected abstract boolean acceptsRequest(@NotNull Revelation request);

    protected abstract void onGraphChanged(@NotNull GraphModel graph);

    protected abstract boolean applyGraph(@Nullable GraphModel graph,
                                         @Nullable GraphNodeSource source,
                                         @Nullable Revelation request);

    @Nullable
    protected abstract ActionBase createGraphRow(@NotNull NodeContext root,
                                              @NotNull SelectionModel table,
                                              int rowIdx);

    /**
     * Checks each argument for null, then wires two listeners: settings changes start a RESET
     * refresh that also updates the file list, and filter changes start a RESET refresh without
     * it.
     */
    protected AbstractGraphController(@NotNull BackgroundContext actionSet,
                                      @NotNull PatternFilter filter,
                                      @NotNull AbstractCommitLogView context,
                                      @NotNull ValueLookup graphCache,
                                      @NotNull ViewRefresher eventBus,
                                      @NotNull RepoSettings settings) {
        if (actionSet == null) {
            this.throwArgumentNull(0);
        }
        if (filter == null) {
            this.throwArgumentNull(1);
        }
        if (context == null) {
            this.throwArgumentNull(2);
        }
        if (graphCache == null) {
            this.throwArgumentNull(3);
        }
        if (eventBus == null) {
            this.throwArgumentNull(4);
        }
        if (settings == null) {
            this.throwArgumentNull(5);
        }
        this.pendingEntries = new ArrayList();
        this.context = context;
        this.graphCache = graphCache;
        this.eventBus = eventBus;
        this.graphBuilder = new TaskExecutor(actionSet, settings);
        // Kept in a field so disposeGraph can remove this same listener instance.
        this.settingsListener = changedSettings -> this.startRefresh(GraphUpdateMode.RESET, true, null, Collections.emptySet());
        eventBus.addListener("settings.preferences", this.settingsListener);
        filter.addListener(updateFilters -> {
            ResourceManager.assertOnUiThread();
            if (this.refreshSuspended) {
                return;
            }
            Set refs;
            RevealTarget reveal;
            // Three cases: a non-empty filter keeps the selected items' refs and reveals nothing.
            // An empty filter with updateFilters keeps the selected refs and reveals the commit
            // when exactly one ref is selected; for example, one selected commit yields a
            // CommitRevealTarget. Otherwise the ref set is empty.
            if (!filter.isEmpty()) {
                refs = CommitGraphRow.collectRefs(context.getSelectedItems());
                reveal = null;
            } else if (updateFilters) {
                Set selectedRefs = CommitGraphRow.collectRefs(context.getSelectedItems());
                refs = selectedRefs;
                reveal = selectedRefs.size() == 1 ? new CommitRevealTarget((CommitId) selectedRefs.iterator().next(), AbstractCommitLogView.getRevealOptions(context)) : null;
            } else {
                refs = Collections.emptySet();
                reveal = null;
            }
            this.startRefresh(GraphUpdateMode.RESET, false, reveal, refs);
        });
    }

    @Override
    public final boolean isDisposed() {
        return this.context.isDisposed();
    }

    public AbstractCommitLogView getContext() {
        return this.context;
    }

    /**
     * Cancels the executor's tasks, then clears the view by calling applyGraph with all arguments
     * null.
     */
    public final void refreshGraph() {
        this.graphBuilder.cancel();
        this.applyGraph(null, null, null);
    }

    public final void disposeGraph() {
        this.refreshGraph();
        this.eventBus.removeListener(this.settingsListener);
    }

    /**
     * Differs from refreshAll only in setReference: refreshAll passes true, which makes
     * applyResult call onGraphChanged even when the graph object is unchanged.
     */
    public final void reloadGraph() {
        this.fetchGraph(null, false, false);
    }

    public final void refreshAll() {
        this.fetchGraph(null, true, false);
    }

    /**
     * Each call adds one more selection listener to the view's table.
     */
    public final void listenToRowChanges() {
        SelectionModel table = this.context.getView();
        table.addSelectionListener((SelectionChangeListener)(oldSelection, newSelection) -> {
            // Selection events raised while applyResult applies a graph are skipped here.
            if (this.graphUpdating || !this.context.isViewDisposed()) {
                return;
            }
            NodeContext root = this.currentGraph();
            if (root == null) {
                return;
            }
            // A null row means the subclass has no task for this selection.
            ActionBase row = this.createGraphRow(root, table, newSelection);
            if (row == null) {
                return;
            }
            this.submitRowTask(row, true, ExecutionContext.DEFAULT, CancelToken.NONE);
        });
    }

    /**
     * The title is the commits title plus a suffix in parentheses. With text T, a pending entry
     * for the current root gives "T (Loading)" or "T (its label)"; with no label and the property
     * on, 42 nodes give "T (42)".
     */
    public final void bindTitle(AbstractCommitLogView context, FocusablePane pane) {
        Runnable updateTitle = () -> {
            if (context.isDisposed()) {
                return;
            }
            String label = this.findTaskLabel();
            StringBuilder title = new StringBuilder();
            title.append(HistoryLabels.getCommitsTitle());
            if (label != null) {
                title.append(" (");
                title.append(label);
                title.append(")");
            } else if (commitCountTabTitleProperty.getValue()) {
                title.append(" (");
                title.append(context.getNodes().size());
                title.append(")");
            }
            pane.setTitle(title.toString());
        };
        context.addContentChangeListener((ContentChangeListener) () -> {
            updateTitle.run();
        });
        // updateTitle() triggers this job, which runs the title runnable through ScheduledTask
        // with a delay of 100.
        this.refreshTask = new GraphRefreshJob(this, 100, false, this, updateTitle);
    }

    /**
     * The entry is added through runLater, so findTaskLabel may not see it right after this
     * returns; the returned handle keeps the entry and the progress display.
     */
    @Override
    @NotNull
    public final ScopeHandle startLoadingTask(int index, @Nullable String label, @NotNull RootedRepository key, @NotNull ProgressDisplay execution) {
        if (key == null) {
            this.throwArgumentNull(6);
        }
        if (execution == null) {
            this.throwArgumentNull(7);
        }
        IndexedEntry entry = new IndexedEntry(key, index);
        entry.label = label;
        this.addPendingEntry(entry);
        return new ScopeHandleImpl(this, entry, execution);
    }

    /**
     * Protected and not final, so subclasses may replace the loaded test.
     */
    protected boolean isDone(@NotNull GraphNodeSource graph) {
        if (graph == null) {
            this.throwArgumentNull(8);
        }
        return graph.isLoaded();
    }

    /**
     * Returns null when there is no root or the view is disposed. Otherwise it applies the root's
     * current state and returns that state's graph.
     */
    @Nullable
    protected final GraphModel fetchGraph(@Nullable Revelation request, boolean setReference, boolean straight) {
        ResourceManager.assertOnUiThread();
        NodeContext root = this.currentGraph();
        if (root == null || this.context.isDisposed()) {
            return null;
        }
        GraphNodeSource state = root.getState();
        this.applyResult(state, request, setReference, straight);
        return state.getGraph();
    }

    /**
     * Protected entry point for subclasses; it checks its arguments and then behaves exactly like
     * submitRowTask.
     */
    protected final TaskHandle scheduleRowTask(@NotNull ActionBase action, boolean pending, @NotNull ExecutionContext executionContext, @NotNull CancelToken token) {
        if (action == null) {
            this.throwArgumentNull(9);
        }
        if (executionContext == null) {
            this.throwArgumentNull(10);
        }
        if (token == null) {
            this.throwArgumentNull(11);
        }
        return this.submitRowTask(action, pending, executionContext, token);
    }

    /**
     * Does nothing without a root; otherwise it queues a RefreshGraphTask named
     * "Log-Graph-Refresh" for the root's repository.
     */
    public final void startRefresh(GraphUpdateMode mode, boolean updateFileList, @Nullable RevealTarget options, Set referenceFilter) {
        NodeContext root = this.currentGraph();
        if (root == null) {
            return;
        }
        this.submitRowTask(
                new RefreshGraphTask(this, root.getRoot(), "Log-Graph-Refresh", referenceFilter, mode, updateFileList, options),
                true,
                ExecutionContext.DEFAULT,
                CancelToken.NONE
        );
    }

    @NotNull
    public final Processor createLoadAction(boolean syncEnabled) {
        return new ProcessorImpl(this, syncEnabled);
    }

    /**
     * The assertion requires the value to change, so calls must alternate; suspending twice in a
     * row fails.
     */
    public final void setSuspended(boolean update) {
        Assertions.assertTrue(update != this.refreshSuspended);
        this.refreshSuspended = update;
    }

    /**
     * Rejects a graph that is not the current root state's graph: debug mode throws, otherwise it
     * logs a warning and returns false. When the repository changes, rows for the old key are
     * saved, and cached rows for the new key are taken. Example: switching from A to B with rows
     * cached for B stores A's rows, hands B's rows to the view and sets nukeModel to false. With
     * nothing cached for B, nukeModel is true.
     */
    protected final boolean showGraph(@Nullable GraphModel graph, @Nullable SelectionSource rebuiltWithRows) {
        LOG.debug(() -> "Set graph to " + (graph != null ? graph.getRepository() + Environment.identitySuffix(graph) : "<null>"));
        ResourceManager.assertOnUiThread();
        NodeContext root = this.currentGraph();
        if (graph != null && (root == null || root.getState().getGraph() != graph)) {
            if (Environment.isDebugMode()) {
                throw new WrappedException();
            }
            LOG.warn("Skipping obsolete graph " + graph.getRepository() + Environment.identitySuffix(graph) + " for " + (root != null ? root.getRoot() : "<null>"));
            return false;
        }
        RootedRepository newKey = graph != null ? graph.getRepository() : null;
        NodeValue rows = null;
        boolean nukeModel = false;
        if (!ClientConfig.areEqual(this.currentKey, newKey)) {
            if (this.currentKey != null) {
                NodeValue currentRows = this.context.getView().getCurrentRows();
                this.graphCache.store(this.currentKey, currentRows);
            }
            if (newKey != null) {
                rows = this.graphCache.find(newKey);
                // The slot is emptied so a cached snapshot is handed to the view only once.
                this.graphCache.store(newKey, null);
            }
            nukeModel = rows == null;
        }
        // currentKey is updated only after updateModel, so the next call compares against the
        // repository that was just shown.
        boolean created = this.context.updateModel(graph, rows, nukeModel, rebuiltWithRows);
        this.currentKey = newKey;
        return created;
    }

    /**
     * onGraphChanged runs when setReference is true, when the new graph has no rows, or when it is
     * a different object from the view's current commit. The request is then filtered against the
     * view before it is applied.
     */
    private void applyResult(@NotNull GraphNodeSource graph, @Nullable Revelation request, boolean setReference, boolean straight) {
        if (graph == null) {
            this.throwArgumentNull(12);
        }
        ResourceManager.assertOnUiThread();
        if (this.graphNotifying) {
            return;
        }
        GraphModel oldCommit = this.context.getCurrentCommit();
        GraphModel newCommit = graph.getGraph();
        if (setReference || !newCommit.hasRows() || newCommit != oldCommit) {
            this.graphNotifying = true;

            try {
                this.onGraphChanged(newCommit);
            } finally {
                this.graphNotifying = false;
            }
        }

        Revelation effective = Revelation.filterOutdated(request, this.context);
        this.graphUpdating = true;

        try {
            this.applyGraph(newCommit, graph, effective);
        } finally {
            // After applyGraph, the flag takes the value of straight, so straight=true keeps
            // selection events suppressed afterwards.
            this.graphUpdating = straight;
        }

        if (effective != null) {
            // The boolean result of acceptsRequest is ignored here.
            this.acceptsRequest(effective);
        }
    }

    /**
     * Without a root, it returns loadingText if any entry is pending, else null. With a root, it
     * takes the first entry (the highest index) whose key equals the root, and returns that
     * entry's label or loadingText.
     */
    @Nullable
    private String findTaskLabel() {
        NodeContext root = this.currentGraph();
        if (root == null) {
            if (this.pendingEntries.size() > 0) {
                return loadingText;
            } else {
                return null;
            }
        } else {
            for (IndexedEntry entry : (List<IndexedEntry>) this.pendingEntries) {
                if (ClientConfig.areEqual(entry.key, root.getRoot())) {
                    String label;
                    // The label is read under the entry's monitor.
                    synchronized (entry) {
                        label = entry.label != null ? entry.label : loadingText;
                    }

                    return label;
                }
            }

            return null;
        }
    }

    private TaskHandle submitRowTask(@NotNull ActionBase action, boolean pending, @NotNull ExecutionContext executionContext, @NotNull CancelToken token) {
        if (action == null) {
            this.throwArgumentNull(13);
        }
        if (executionContext == null) {
            this.throwArgumentNull(14);
        }
        if (token == null) {
            this.throwArgumentNull(15);
        }
        // The action is wrapped in a ScopedActionRunner that carries its owner and name, with this
        // controller as the scope provider.
        return this.graphBuilder.submit(new ScopedActionRunner(this, action.getOwner(), action.getName(), action), pending, executionContext, token);
    }

    void updateTitle() {
        if (this.refreshTask == null) {
            return;
        }
        this.refreshTask.trigger();
    }

    private void addPendingEntry(IndexedEntry entry) {
        ResourceManager.runLater(() -> {
            // keeps the entries ordered by descending index
            CollectionUtils.insertSorted(this.pendingEntries, entry, (Comparator<IndexedEntry>) (first, second) -> {
                return -Integer.compare(first.index, second.index);
            }, false);
            // The view shows loading whenever a title label applies, so the loading flag and the
            // title suffix stay in step.
            this.context.setLoading(this.findTaskLabel() != null);
            this.updateTitle();
        }, this.context);
    }

    void removePendingEntry(IndexedEntry entry) {
        ResourceManager.runLater(() -> {
            // The assertion fails if the entry was not in the list, for example if it is removed
            // twice.
            Assertions.assertTrue(this.pendingEntries.remove(entry));
            this.context.setLoading(this.findTaskLabel() != null);
            this.updateTitle();
        }, this.context);
    }

    private static void throwArgumentNull(int index) {
        // Turns the index into an argument position for the message and throws
        // IllegalArgumentException; for example, index 3 gives "Argument 3 for @NotNull parameter
        // must not be null".
        String format = String.format("Argument %s for @NotNull parameter must not be null", new Object[]{index == 1 ? "1" : (index == 2 || index == 6 || index == 10 || index == 14 ? "2" : (index == 3 || index == 7 || index == 11 || index == 15 ? "3" : (index == 4 ? "4" : (index == 5 ? "5" : "0"))))});
        throw new IllegalArgumentException(format);
    }
}
