/*
 * Drives a log window's commit graph. The constructor builds the graph panel, viewer, context
 * revealer and branch and merge highlighters, and the GraphView from createView later fills in the
 * filter model, filter bar, status and working-tree panels and toolbar. populateActions registers
 * command actions by GitCommandIds, and buildMenu turns the resulting action map into the toolbar
 * menu and filter buttons. Loads, refreshes and filter reapplication go through the viewer.
 * setSelection must come before populateActions and any graph selection, buildMenu before
 * layoutUpdate, and the view must be built before any filter use.
 */
package norterex;

import java.util.Collections;
import java.util.Objects;
import java.util.function.BiConsumer;

import com.miratra.norterex.RepoContext;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphFilterController implements ViewContext {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.graph.filter");

    final GraphController graphPanel;
    final CommitGraphViewer graphViewer;
    final ContextRevealer contextMenu;
    final ReachabilityHighlighter includeSelector;
    final MergeHighlightSource excludeSelector;
    /**
     * selection and listener are set by setSelection; listener may stay null, and GraphViewer
     * checks for that before notifying it.
     */
    ObjectSelection selection;
    @Nullable
    Listener listener;
    /**
     * Set only by setSelection and wrapped in a StateSyncer by populateActions, so setSelection
     * has to run first.
     */
    @NotNull
    private LogPresenter selectionState;
    /**
     * Assigned by GraphView.buildControl, not here. It is null until the view is built, and it is
     * read by FocusAwareGraphPanel.refresh, the filter methods and getFilterOperation.
     */
    FilterRequest filterModel;
    /**
     * Created by GraphView.createControl and refreshed with layoutAction in layoutUpdate.
     */
    ControlWrapper toolbar;
    /**
     * Built by buildMenu and run only when layoutUpdate refreshes the toolbar, so buildMenu has to
     * come first.
     */
    private ItemVisitor layoutAction;
    Control rootControl;
    /**
     * filterPanel, filterBar and statusPanel are created by GraphView.buildControl;
     * GraphViewer.applySelection pushes each new selection into them.
     */
    WorkingTreeStateView filterPanel;
    LogFilterPanel filterBar;
    LogWarningBanner statusPanel;

    /**
     * The default lane coloring, kept so that populateActions can reuse it for the default
     * coloring command.
     */
    private final RefChangeListener commitFilterSource;
    private final ViewSettings settings;
    private final DisplayRef preferences;
    final TreeModel graphState;
    @NotNull
    private final TreeHost context;
    @Nullable
    private final FileModeInfo mode;
    private final WorkingTreeModelHolder theme;
    final BusyCursors commitSelection;
    @NotNull
    private final DialogParent dialogParent;

    public GraphFilterController(@NotNull TreeHost context,
                          @Nullable FileModeInfo mode,
                          RepoContext repository,
                          @NotNull NodeOptions nodeOptions,
                          @NotNull LogContext logSettings,
                          @NotNull ValueLookup linkProvider,
                          @NotNull ClientEnvironmentFactory environmentProvider,
                          @NotNull StatusCache fileContentsProvider,
                          @NotNull WorkingTreeModelHolder theme,
                          BusyCursors commitSelection,
                          ViewSettings settings,
                          @Nullable ItemSource isGraphLayoutMode,
                          @NotNull StatLogger statLogger,
                          @NotNull DisplayRef preferences, BackgroundContext bugtrackerHostRegistry, DialogParent collation
    ) {
      this.context = context;
      this.mode = mode;
      this.dialogParent = collation;
      this.theme = theme;
      this.commitSelection = commitSelection;
      this.settings = settings;
      this.preferences = preferences;
      LogViewSettings view = repository.getLaneSettings();
      ViewRefresher refCache = repository.getRepoSettings();
      ModelView graphLoader = view.getModelView();
      // This one tree model is shared: GraphView sets the filter model on it, and both the viewer
      // and the topological-filtering command read it.
      graphState = new TreeModel(graphLoader, view.getTreeOptions());

      RefColors tagColors = new RefColors(preferences);
      // Two painters share one RefColors. This one colors lanes with LaneColorizer and serves as
      // the default coloring; the next uses LaneColorScheme and goes to the panel as its
      // path-filter source.
      commitFilterSource = new HighlightPainter(theme,
              new LaneProvider(new LaneColorizer(tagColors, preferences), true, preferences), preferences);
      HighlightPainter laneColoring = new HighlightPainter(theme,
              new LaneProvider(new LaneColorScheme(tagColors, preferences), true, preferences), preferences);
      // Passes this controller so the panel's refresh can consult filterModel. The panel gets a
      // mode whenever mode is non-null, whereas the viewer below gets true only for
      // FileModeInfo.DEFAULT.
      graphPanel = new FocusAwareGraphPanel(this,
              mode != null,
              repository.getGraphSettings(),
              logSettings,
              tagColors,
              commitFilterSource,
              laneColoring,
              repository.getLaneSettings().getFilter(),
              statLogger);

      // nodeOptions is passed twice: as the base viewer's status detail factory and as the options
      // in which GraphViewer marks selected revisions.
      graphViewer = new GraphViewer(
              this,
              mode == FileModeInfo.DEFAULT,
              context,
              settings,
              graphState,
              graphPanel,
              linkProvider,
              view,
              true, isGraphLayoutMode,
              nodeOptions,
              refCache,
              statLogger,
              environmentProvider,
              repository.getEnvironment(),
              fileContentsProvider,
              nodeOptions);
      // Built after the viewer, because it reveals commits through it.
      contextMenu = new ContextRevealer(graphViewer, bugtrackerHostRegistry, collation);

      // Both highlighters draw on the panel with the shared RefColors; GraphView refreshes them on
      // every panel state change.
      includeSelector = new ReachabilityHighlighter(context, graphPanel, tagColors, preferences);
      excludeSelector = new MergeHighlightSource(context, graphPanel, tagColors, preferences);
    }

    /**
     * Stores the selection sink, the optional listener and the presenter that
     * GraphViewer.applySelection and populateActions use later; setSelection forwards here.
     */
    public void populateActionsSetSelection(@NotNull ObjectSelection commitMenu,
                                            @Nullable Listener delegate,
                                            @NotNull LogPresenter selectionState) {
        selection = commitMenu;
        listener = delegate;
        this.selectionState = selectionState;
    }

    @NotNull
    public GraphController getGraphPanel() {
        return graphPanel;
    }

    @NotNull
    public GraphController getController() {
        return getGraphPanel();
    }

    public void setSelection(@NotNull ObjectSelection commitMenu, @Nullable Listener delegate, @NotNull LogPresenter selectionState) {
        populateActionsSetSelection(commitMenu, delegate, selectionState);
    }

    @NotNull
    public CommitGraphViewer getGraphViewer() {
        return graphViewer;
    }

    @NotNull
    public ContextRevealer getCommitReveal() {
        return contextMenu;
    }

    @NotNull
    public ContextRevealer getContextMenu() {
        return getCommitReveal();
    }

    /**
     * Hands each action to consumer together with its command id. Previous and home commit are
     * registered only while the working tree is shown, and HomeCommitAction captures filterModel
     * as it stands at this call.
     */
    public void populateActions(LogWindowSelectionModel commitsPanel, BiConsumer consumer) {
        if (settings.isWorkingTreeShown()) {
            PrevCommitAction prev = new PrevCommitAction(contextMenu, commitsPanel, graphViewer);
            consumer.accept(GitCommandIds.previousCommit, prev);
            consumer.accept(GitCommandIds.homeCommit, new HomeCommitAction(
                    contextMenu, commitsPanel, graphViewer, filterModel));
        }
        consumer.accept(GitCommandIds.logCommitsColoringDefault, new GraphAction(graphPanel, commitFilterSource));
        // The branch and merge colorings wrap the include and exclude highlighters in painters
        // that are built anew on each call.
        consumer.accept(GitCommandIds.logCommitsColoringBranch, new GraphAction(graphPanel, new HighlightPainter(
                theme,
                new LaneProvider(includeSelector, false, preferences), preferences)));
        consumer.accept(GitCommandIds.logCommitsColoringMerge, new GraphAction(graphPanel, new HighlightPainter(
                theme,
                new LaneProvider(excludeSelector, false, preferences), preferences)));
        // Legacy coloring uses the panel's own node cache as the painter.
        consumer.accept(GitCommandIds.logCommitsColoringLegacy, new GraphAction(graphPanel, graphPanel.getNodeCache()));

        // The three sort actions share this one notifier; the include-merges actions get their
        // own.
        ChangeNotifier notifier = new ChangeNotifier();
        consumer.accept(GitCommandIds.sortCommitsPrimaryParentsFirst, new SelectionSynchronizer(
                SortMode.PRIMARY_PARENTS_FIRST, graphViewer, notifier));
        consumer.accept(GitCommandIds.sortCommitsAsIs, new SelectionSynchronizer(
                SortMode.AS_IS, graphViewer, notifier));
        consumer.accept(GitCommandIds.sortCommitsMergeParentsFirst, new SelectionSynchronizer(
                SortMode.MERGE_PARENTS_FIRST, graphViewer, notifier));

        // Include-merges modes exist only in FileModeInfo.DEFAULT mode, which matches the
        // condition buildMenu uses for their menu group.
        if (mode == FileModeInfo.DEFAULT) {
            ChangeNotifier notifier1 = new ChangeNotifier();
            consumer.accept(GitCommandIds.subtreeIncludeMergesChangedOnly, new IncludeMergesModeAction(
                    TreeWalkContext.CHANGED_ONLY, graphViewer, notifier1));
            consumer.accept(GitCommandIds.subtreeIncludeMergesChangedAdded, new IncludeMergesModeAction(
                    TreeWalkContext.CHANGED_ADDED, graphViewer, notifier1));
            consumer.accept(GitCommandIds.subtreeIncludeMergesInsignificant, new IncludeMergesModeAction(
                    TreeWalkContext.INSIGNIFICANT, graphViewer, notifier1));
        }
        consumer.accept(GitCommandIds.logShowOnlyFirstParents, new FirstParentFilter(graphViewer));
        // Binds the tree model's topological-filtering setting to the viewer's settings.
        consumer.accept(GitCommandIds.logTopoFiltering, new BooleanSettingBinding(graphState.getTopologicalFiltering(), graphViewer.getSettings()));
        consumer.accept(GitCommandIds.includeTrackedRemoteBranches, new StateSyncer(selectionState));
    }

    /**
     * Only records the menu layout in layoutAction; its items are looked up in context1 when
     * layoutUpdate refreshes the toolbar. filterPanel must already exist, so
     * GraphView.buildControl has to have run.
     */
    public void buildMenu(ActionMap context1) {
        layoutAction = menu -> {
            if (settings.isWorkingTreeShown()) {
                menu.addItem(context1.getAction(GitCommandIds.previousCommit));
                menu.addItem(context1.getAction(GitCommandIds.homeCommit));
            }
            // The submenu holds the coloring commands, then the panel's own items, then the
            // toggles, then the Sort group and, in DEFAULT mode only, the Include Merge group.
            menu.addMenu((ContextMenuBuilder) submenu -> {
                submenu.addItem(context1.getAction(GitCommandIds.logCommitsColoringDefault));
                submenu.addItem(context1.getAction(GitCommandIds.logCommitsColoringBranch));
                submenu.addItem(context1.getAction(GitCommandIds.logCommitsColoringMerge));
                submenu.addItem(context1.getAction(GitCommandIds.logCommitsColoringLegacy));
                submenu.refreshEmptyState();
                graphPanel.contributeMenuItems(submenu);
                submenu.refreshEmptyState();
                submenu.addItem(context1.getAction(GitCommandIds.logShowOnlyFirstParents));
                submenu.addItem(graphPanel.getExtraMenuItem());
                submenu.addItem(context1.getAction(GitCommandIds.includeTrackedRemoteBranches));
                submenu.addItem(context1.getAction(GitCommandIds.logTopoFiltering));
                MenuGroups.addGroup("Sort", submenu, context1, GitCommandIds.sortCommitsPrimaryParentsFirst, GitCommandIds.sortCommitsAsIs, GitCommandIds.sortCommitsMergeParentsFirst);
                if (mode == FileModeInfo.DEFAULT) {
                    MenuGroups.addGroup("Include Merge", submenu, context1, GitCommandIds.subtreeIncludeMergesChangedOnly, GitCommandIds.subtreeIncludeMergesChangedAdded, GitCommandIds.subtreeIncludeMergesInsignificant);
                }
                if (settings.isWorkingTreeShown()) {
                    submenu.refreshEmptyState();
                    submenu.addItem(context1.getAction(GitCommandIds.logWorkingTreeIndexPermanent));
                }
            });
        };
        filterPanel.createButtons(context1);
    }

    public void layoutUpdate() {
        toolbar.refresh(false, layoutAction);
        // Lays out the composite three parent levels above the toolbar control with changed and
        // all set, so every descendant recomputes its size after the toolbar content changes.
        toolbar.getControl().getParent().getParent().getParent().layout(true, true);
    }

    /**
     * Clears the viewer, then applies the filter with no branch and no upstream option. The
     * updating flag is raised around the apply and dropped in finally even if apply throws.
     */
    public void reloadGraph() {
        graphViewer.reset();

        graphViewer.setUpdating(true);
        try {
            filterModel.apply((String) null, (Boolean) null);
        } finally {
            graphViewer.setUpdating(false);
        }
    }

    public void refreshFilter() {
        // Each step in this chain yields null when the one before it is missing, so a viewer
        // without a context gives oldBranch null.
        ReviewContext commitCache = graphViewer.getCurrentContext();

        FileRevision revision = commitCache != null ? commitCache.getGraph() : null;
        GraphFilterState filterState = revision != null ? revision.getFilterState() : null;
        RefDescriptor d = filterState != null ? filterState.getDescriptor() : null;

        String oldBranch = d != null ? d.getBranch() : null;
        // The upstream option counts only with a branch, and the new side follows the same rule,
        // so two states without a branch filter compare equal and the filter is reapplied with
        // nulls.
        Boolean oldUpstreams = (oldBranch != null ? d.includesUpstreams() : null);

        String newBranch = filterModel.getBranch();
        Boolean newOptions = (newBranch != null ? filterModel.includesUpstreams() : null);

        // The filter is only reapplied if it still matches the one the graph was built with.
        if (!Objects.equals(oldBranch, newBranch) || !Objects.equals(oldUpstreams, newOptions)) {
            // Example: the graph was built for branch main with upstreams true, but the filter now
            // names main with upstreams false. The second comparison differs, so this warns and
            // returns without touching the graph.
            LOG.warn("Filter has been changed in the meanwhile -- graph needs to be rebuilt.");
            return;
        }

        graphViewer.setUpdating(true);
        try {
            // Reapplies the old values, which at this point equal the filter's own; the updating
            // flag is dropped in finally, as in reloadGraph.
            filterModel.apply(oldBranch, oldUpstreams);
        } finally {
            graphViewer.setUpdating(false);
        }
    }

    public void refreshGraph() {
        graphViewer.refresh();
    }

    public void rebuildGraph() {
        graphViewer.rebuild();
    }

    /** The window closes: the viewer forgets its graph and ignores later updates. */
    public void dispose() {
        graphViewer.release();
    }

    @NotNull
    @Override
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    @NotNull
    @Override
    public CommitGraphViewer getNodeCache() {
        return getGraphViewer();
    }

    @NotNull
    @Override
    public GraphController getGraphController() {
        return getGraphPanel();
    }

    /** The graph's filter action, once the graph view built its filter bar. */
    @NotNull
    @Override
    public ActionBase getBaseAction() {
        return getFilterOperation();
    }

    @Override
    public void registerAll(@NotNull LogWindowSelectionModel selection, @NotNull BiConsumer<Action, ActionBase> registrar) {
        // Forwards to populateActions with the registrar as the consumer.
        populateActions(selection, registrar);
    }

    /** The graph's tool bar menu and filter buttons are built from the window's actions. */
    @Override
    public void registerAll(@NotNull ResultSink actions) {
        buildMenu(actions);
    }

    @Override
    public void close() {
        dispose();
    }

    /**
     * Creates the pane and attaches the panel to it through the viewer. The pane builds its
     * controls later, and that is when filterModel and the panels come into being.
     */
    public FocusablePane createView(FocusGroupTracker focusTracker) {
        GraphView pane = new GraphView(this, "graph", HistoryLabels.getGraphLabel(), focusTracker);
        graphViewer.attach(graphPanel, pane);
        return pane;
    }

    public ActionBase getFilterOperation() {
        // Creates a new action from filterModel on each call, so the view must already be built.
        return filterModel.createAction();
    }

    public void loadCommits(@NotNull GraphUpdateMode model,
                            @Nullable ItemRef revision,
                            @Nullable ItemSource committer, @NotNull ScopeHandle handle) throws GitException {
        // Uses the caller's scope and leaves it open; the load gets an empty set and no progress
        // monitor.
        graphViewer.load(Collections.emptySet(), model, revision, committer, handle, ProgressMonitor.NONE);
    }

    public void loadCommitsAndDispose(@NotNull GraphUpdateMode model,
                                      @Nullable ItemRef revision,
                                      @Nullable ItemSource committer) throws GitException {
        ReviewContext nodeCache;
        BranchRootsModel state;
        // Both values are read under the lock on context, so they come from the same moment.
        synchronized (context) {
            nodeCache = context.getNodeCache();
            state = context.getTreeState();
        }

        // Returns with nothing loaded when either value is missing.
        if (nodeCache == null || state == null) {
            return;
        }

        // The scope is opened on the node cache's repository and closed by try-with-resources
        // whether load returns or throws.
        try (ScopeHandle handle = graphViewer.beginScope(nodeCache.getDiffContext().getRepository(), ProgressDisplay.DEFAULT)) {
            graphViewer.load(Collections.emptySet(), model, revision, committer, handle, ProgressMonitor.NONE);
        }
    }

    public void update(@NotNull GraphUpdateMode mode, @Nullable ItemRef revision, @Nullable ItemSource committer) throws GitException {
        loadCommitsAndDispose(mode, revision, committer);
    }

    public void runOperation(@NotNull GraphOperation operation, @NotNull ScopeHandle handle) {
        // Runs the operation on the calling thread with no progress monitor.
        operation.run(ProgressMonitor.NONE);
    }
}
