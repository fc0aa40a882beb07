/*
 * Shows a repository's commit log as a graph list with a filter bar and an actions menu, and
 * reports which single commit the user has chosen. The constructor wires the tree model, lane
 * colouring, GraphController and the CommitGraphViewer that loads nodes; createControl must run
 * before anything is shown, since it attaches the graph to widgets, starts the viewer and installs
 * the filter. A refresh runs loadData as a background task: it loads or reuses a ReviewContext,
 * builds a BranchRootsModel, publishes both under the panel's lock, refreshes the graph only when
 * something changed, and returns an update that restores the selection.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CommitListPanel implements CommitLookup, TreeHost, Disposable {
    private final RootedRepository repository;
    private final boolean hasRefEntries;
    private final GitFlowSettings gitFlowSettings;
    final LogPresenter treeViewer;
    private final LogChooserContext context;
    private final DialogParent dialogParent;
    private final GraphController graph;
    private final CommitGraphViewer nodeCache;
    private final RepoSettings settings;
    private final TreeModel nodeProvider;

    /**
     * Set by setListener and consumed by loadData, which turns it into a refresh marker, forces a
     * graph update and clears it.
     */
    @Nullable
    private CommitId pendingCommitId;
    private Button actionButton;
    /**
     * Read and written only inside synchronized blocks on the panel.
     */
    boolean disposed;

    /**
     * Written by loadData, which runs as a background task, and read by the getters; both sides
     * lock on the panel.
     */
    @Nullable
    private BranchRootsModel treeState;
    @Nullable
    private ReviewContext reviewContext;

    public CommitListPanel(
            @NotNull RootedRepository repository,
            @NotNull RepositoryConfig repositoryConfig,
            @NotNull LogChooserContext context,
            boolean checkStateColumn,
            @NotNull ColorSettings colorSettings,
            @NotNull RepoSettings settings,
            @NotNull DialogParent parent
    ) {
        this.context = context;
        this.settings = settings;
        this.dialogParent = parent;
        this.repository = repository;
        // True only when the config lists at least one ref entry; handed to the toolbar menu.
        this.hasRefEntries = repositoryConfig.getRefEntries().size() > 0;

        LogChooserContext.Settings model = context.getSettings();
        // The node provider is built from the settings' search fields and topological option; the
        // filter request later registers on it.
        nodeProvider = new TreeModel(model.getOptions(), model.getTopologicalFiltering());

        // One RefColors instance backs both lane providers and the graph, so all of them share one
        // colour assignment.
        RefColors laneBuilder = new RefColors(colorSettings);

        LaneProvider colorizerSource = new LaneProvider(
                new LaneColorizer(laneBuilder, colorSettings),
                true,
                colorSettings
        );
        LaneProvider laneSource = new LaneProvider(
                new LaneColorScheme(laneBuilder, colorSettings),
                true,
                colorSettings
        );

        graph = new GraphController(
                false,
                context.getRepositoryInfo(),
                LogContext.DEFAULT,
                laneBuilder,
                laneSource,
                colorizerSource,
                context.getUiContext(),
                StatLogger.NONE
        );

        nodeCache = new CommitGraphViewer(
                false,
                this,
                null,
                nodeProvider,
                graph,
                ValueLookup.createDefault(),
                model,
                false,
                null,
                NodeSettings.DEFAULT,
                context.getRepository(),
                StatLogger.NONE,
                context.getLogState(),
                context.getTaskRunner(),
                settings
        );

        graph.addListener(new ContentChangeRelay(this));

        // Built with the inverse of checkStateColumn; loadData later passes it to every
        // BranchRootsModel.
        gitFlowSettings = new GitFlowSettings(!checkStateColumn, context.getUiContext());
        treeViewer = LogPresenter.create(
                false,
                nodeCache,
                NodeSettings.DEFAULT,
                model,
                context,
                checkStateColumn,
                context.getRepository()
        );
    }

    @Override
    @Nullable
    public BranchRootsModel getTreeState() {
        synchronized (this) {
            return treeState;
        }
    }

    @Override
    @Nullable
    public ReviewContext getNodeCache() {
        synchronized (this) {
            return reviewContext;
        }
    }

    /**
     * The repository argument is not consulted; the context published by the last loadData is
     * returned.
     */
    @Override
    @Nullable
    public ReviewContext lookupCommit(@NotNull RootedRepository repository) {
        synchronized (this) {
            return reviewContext;
        }
    }

    /**
     * Starts from the selected rows sorted newest first, then drops hidden rows and rows whose
     * isVisible is false.
     */
    public List<LogGraphCommit> getFilteredItems() {
        List<LogGraphCommit> items = getSortedItems();
        removeHidden(items);
        removeUnsupported(items);
        return items;
    }

    /**
     * @return a selected and supported {@link LogGraphCommit} or null if there is not exactly one
     */
    @Nullable
    public LogGraphCommit getSingleSelection() {
        List<LogGraphCommit> filteredItems = getFilteredItems();

        // For example, two selected rows where one is hidden leave one item, which is returned;
        // zero or several give null.
        return filteredItems.size() != 1
                ? null
                : filteredItems.get(0);
    }

    /**
     * Delegate
     */
    public void addAction(ActionBase action) {
        graph.addAction(action);
    }

    /**
     * Selects the first row whenever the rows are shown anew and none is selected, e.g. once the
     * log has loaded.
     */
    public void selectFirst() {
        // The listener stays registered for the panel's lifetime, so each content change with an
        // empty selection selects the first item again; each call adds another listener.
        graph.addListener((ContentChangeListener) () -> {
            final List items = graph.getItems();
            final List selection = graph.getSelection();
            // The selection may be null as well as empty; either counts as nothing selected.
            if ((selection == null || selection.isEmpty()) && !items.isEmpty()) {
                graph.selectItems(Collections.singletonList(items.get(0)), true);
            }
        });
    }

    /**
     * Delegate
     */
    public GraphController getGraph() {
        return graph;
    }

    /**
     * @return the current context of the node cache, may be null
     */
    @Nullable
    public ReviewContext getCurrentContext() {
        return nodeCache.getCurrentContext();
    }

    /**
     * Unlike {@link #getCurrentContext}
     * this never returns null.
     *
     * @return the context
     */
    @NotNull
    public ReviewContext requireCurrentContext() {
        // Only valid once a context has been loaded; before that Assertions.nonNull rejects the
        // null.
        return Assertions.nonNull(nodeCache.getCurrentContext());
    }

    public void invalidate() {
        // Clears the graph only; the published context and tree state are left as they were.
        graph.clear();
    }

    /**
     * @param commitId commit passed along with the next refresh
     */
    public void setListener(CommitId commitId) {
        // Kept until the next loadData, which clears it after use.
        pendingCommitId = commitId;
    }

    /**
     * Uses a non-reset refresh, so loadData may skip the graph refresh when nothing is stale; the
     * runnable goes to the refresh task.
     */
    public void refreshThen(@NotNull Runnable runnable) {
        refreshInBackground(false, runnable);
    }

    /**
     * Returns at once when already disposed; otherwise tears down the viewer and presenter and
     * then sets the flag.
     */
    public void dispose() {
        synchronized (this) {
            if (disposed) {
                return;
            }
        }

        // The presenter is detached only when the viewer has a current context to detach from.
        if (nodeCache.getCurrentContext() != null) {
            treeViewer.detach();
        }
        nodeCache.release();

        treeViewer.closeAll();

        synchronized (this) {
            disposed = true;
        }
    }

    /**
     * Create and initialize the control where the contents is shown.
     *
     * @param parent the parent composite
     * @return the control created
     */
    public Control createControl(Composite parent) {
        Composite content = Widgets.createComposite(parent);
        CommitReveal commitReveal = new CommitReveal(nodeCache, context.getTaskRunner(), dialogParent);

        BorderedComposite bordered = BorderedComposite.create(content);
        // The graph must be attached to its container before the viewer starts and before the
        // filter bar is built from the graph's layout.
        graph.attach(bordered.getContainer(), commitReveal::onRevelation, new RootRefFilter());
        nodeCache.start();

        FilterRequest filterRequest = new FilterRequest(
                nodeProvider,
                nodeProvider.getOptions(),
                graph
        );
        // The same FilterRequest goes to the model and the viewer so both apply one filter.
        nodeProvider.setFilter(filterRequest);
        nodeCache.setFilter(filterRequest);

        Control filterBar = filterRequest.build(content, graph.getLayout());

        ToolbarMenu toolbarMenu = new ToolbarMenu(
                repository,
                hasRefEntries,
                treeViewer,
                context.getPreferences(settings),
                gitFlowSettings,
                context.getPreferences().getCurrent(),
                dialogParent
        );
        MenuNode root = toolbarMenu.build();
        // Kept for layoutToolbar, which therefore must run after this method.
        actionButton = MenuItemFactory.create(root, content);

        ChooserItem chooserItem = graph.getChooserItem();
        ItemNameProvider copyMessageAction = new ItemNameProvider(
                this,
                "Copy Message",
                chooserItem,
                content.getDisplay()
        );
        ItemDescriptionProvider copyIdAction = new ItemDescriptionProvider(
                this,
                "Copy ID",
                chooserItem,
                content.getDisplay()
        );
        CommitListRefreshAction refreshAction = new CommitListRefreshAction(
                this,
                "Refresh"
        );

        // Copy message, copy ID and refresh are bundled into one command bar and registered as a
        // single graph action.
        CommandBarBuilder actions = new CommandBarBuilder(
                this,
                copyMessageAction,
                copyIdAction,
                refreshAction
        );
        graph.addAction(actions);

        GridBuilder builder = GridBuilder.create(content);
        {
            builder.reset();
            builder.beginRow();
            builder.fillWidth();
            builder.columns();
            builder.grabHeight();
            builder.alignTop();
        }
        builder.add(filterBar, 0, 0, false, true, false, true);
        builder.add(actionButton, 0, 2, false, true, false, true);
        builder.add(bordered.getBorderedComposite(), 2, 0, 1, 3);
        builder.build();

        return content;
    }

    /**
     * Add own controls to group
     */
    public void layoutToolbar(TabOrderGroup group) {
        group.add(actionButton);
    }

    /**
     * Applies the same filters as getFilteredItems: nothing usable throws a ValidationException
     * without message, more than one throws with the given message, exactly one returns normally.
     */
    public void findSingleItem(String message) throws ValidationException {
        List<LogGraphCommit> items = getSortedItems();
        removeUnsupported(items);
        removeHidden(items);
        if (items.isEmpty()) {
            throw new ValidationException();
        }
        if (items.size() > 1) {
            throw new ValidationException(message);
        }
    }

    /**
     * reset is handed through the refresh task to loadData.
     */
    private void refreshInBackground(boolean reset, @NotNull Runnable callback) {
        BackgroundTask.run(
                new CommitListRefreshTask(this, reset, callback),
                context.getTaskRunner(),
                "Refresh",
                true,
                true,
                settings,
                dialogParent
        );
    }

    /**
     * @param reset if true force refresh and skip stale check
     * @return the update to apply once the loading is done
     * @throws OperationFailedException if something goes wrong
     */
    @NotNull
    Result loadData(boolean reset) throws OperationFailedException {
        // This local shadows the name of the panel's viewer field; the field is reached as
        // this.nodeCache below.
        ReviewContext nodeCache = null;
        BranchRootsModel treeState = null;
        ClientEnvironmentFactory logState = context.getLogState();
        Set<CommitId> markers = new HashSet<>();
        GraphUpdateMode updateMode;

        // The environment is closed at the end of the try, so loading and the staleness check both
        // happen inside it.
        try (RepositoryClientEnvironment environment = logState.createClientEnvironment(repository)) {
            ModeSettings settings = new ModeSettings(ModeSettings.DEFAULT, false, null);

            // A ReviewContext is loaded only when the cache holder has none for this repository; a
            // reused one may be out of date, which is why staleness is checked below.
            nodeCache = context.getCacheHolder().getOrCompute(
                    repository,
                    () -> ReviewContext.load(
                            repository,
                            false,
                            FileModeInfo.DEFAULT,
                            NodeSettings.DEFAULT,
                            RepoPath.ROOT,
                            null,
                            true,
                            environment,
                            settings,
                            NodeOptions.DEFAULT,
                            StatLogger.NONE,
                            ProgressMonitor.NONE
                    )
            );

            treeState = new BranchRootsModel(
                    context.getSettings(),
                    true,
                    NodeSettings.DEFAULT,
                    gitFlowSettings
            );

            treeState.initialize(
                    nodeCache.getDiffContext(),
                    context.getPreferences(repository),
                    null
            );

            // First unconditionally set the update mode if we were asked to reset
            if (reset) {
                // A reset picks RESET without calling isStale, so it never pays for the repository
                // comparison.
                updateMode = GraphUpdateMode.RESET;
            }
            // update if we were previously stale, show another context than before (e.g. the first
            // or a reloaded one) or were asked to initialize with certain commit
            else {
                // Null means nothing changed, the graph shows this context and no commit is
                // pending, so the graph refresh below is skipped.
                updateMode = isStale(nodeCache, environment) || nodeCache != getNodeCache() || pendingCommitId != null
                        ? GraphUpdateMode.DEFAULT
                        : null;
            }

            // A pending commit is consumed on every load, reset or not, and becomes a marker for
            // the graph refresh.
            if (pendingCommitId != null) {
                markers.add(pendingCommitId);
                pendingCommitId = null;
            }
        }

        // Published after the getNodeCache comparison above, so that comparison saw the previous
        // context; both values change together under the lock so getters never see a mixed pair.
        synchronized (this) {
            reviewContext = nodeCache;
            this.treeState = treeState;
        }

        if (updateMode != null) {
            // This is the panel's NodeDatabase field, not the local context that shadows its name.
            this.nodeCache.refresh(
                    markers,
                    updateMode,
                    false,
                    null,
                    ProgressDisplay.DEFAULT,
                    new LoadedFlagSource(this)
            );
        }

        // Copied into effectively final locals for the lambda; the update ignores its own argument
        // and uses these.
        ReviewContext reviewContextLocal = nodeCache;
        BranchRootsModel treeStateLocal = treeState;
        return (reviewContext) -> {
            treeViewer.setModel(reviewContextLocal, treeStateLocal);
            treeViewer.update(reviewContextLocal.getDiffContext());

            // Commits currently selected in the graph are collected and matching flat items are
            // reselected, keeping the selection after the view refreshes.
            Set commitIds = new SimpleSet();
            for (LogGraphCommit item : (List<LogGraphCommit>) graph.getSelectedNodes()) {
                CommitId id = item.getCommitId();
                // Rows without a commit id cannot be matched later and are skipped.
                if (id != null) {
                    commitIds.add(id);
                }
            }

            List<LogGraphCommit> matchingItems = new ArrayList<>();
            for (LogGraphCommit item : (List<LogGraphCommit>) graph.getFlatItems()) {
                // For example, with A and B selected and only A among the flat items, A alone is
                // reselected; with no match the selection is left unchanged.
                if (commitIds.contains(item.getCommitId())) {
                    matchingItems.add(item);
                }
            }
            if (matchingItems.size() > 0) {
                graph.selectItems(matchingItems, false);
            }

            graph.refreshView();
        };
    }

    /**
     * @return a copy with items sorted by time, descending
     */
    private List<LogGraphCommit> getSortedItems() {
        // the rows selected in the list
        return CollectionUtils.copyAndSort(
                (List<LogGraphCommit>) graph.getSelectedNodes(),
                (o1, o2) -> -Comparators.compare(o1.getDate().getTime(), o2.getDate().getTime())
        );
    }

    /**
     * Mutates the list given; callers pass the sorted copy, not the graph's own list.
     */
    private static void removeHidden(List<LogGraphCommit> list) {
        list.removeIf(LogGraphCommit::isHidden);
    }

    private static void removeUnsupported(List<LogGraphCommit> list) {
        // rows made stale (isVisible false) stand for no commit that can be chosen
        list.removeIf(row -> !row.isVisible());
    }

    /**
     * Check if repository changed since given context
     *
     * @param context the bunch of data loaded by {@link #loadData}
     * @param environment the access object
     * @return true if the {@code context} is not up-to-date
     */
    static boolean isStale(@NotNull ReviewContext context, @NotNull RepositoryClientEnvironment environment) {
        // Checks run from cheapest to costliest and the first difference returns true: missing
        // base commit, changed branch, changed tree, changed head refs, then differing commit
        // maps.
        DiffContext diffContext = context.getDiffContext();
        CommitId base = diffContext.getBaseCommit();

        // A context with no base commit is always treated as stale.
        if (base == null) {
            return true;
        }

        LocalGitRepository repository = environment.getRepositoryHandle();
        GitRef branch = diffContext.getBranch();
        if (!Objects.equals(branch, repository.getCurrentBranch())) {
            return true;
        }

        TreeId treeId = diffContext.getTreeId();
        GitCredentials connection = environment.getConnection();
        // Builds a fresh snapshot of the repository on each call to compare its tree id.
        TreeSnapshot snapshot = TreeSnapshot.create(
                RepositoryFacade.fromRepository(repository.getGitRepo(), connection, true),
                false,
                false
        );
        if (!treeId.equals(snapshot.getTree())) {
            return true;
        }

        List refsLocal = diffContext.getHeadRefs();
        List refs = repository.listEntries(true);
        // Objects.equals on lists is order-sensitive, so the same refs in another order also count
        // as stale.
        if (!Objects.equals(refsLocal, refs)) {
            return true;
        }

        CommitMap map = diffContext.getCommitMap();
        CommitMap commitMap = ReviewContext.snapshot(RepoPath.ROOT, repository);
        Set<CommitId> commitMapKeys = map.keys();
        Set<CommitId> snapshotKeys = commitMap.keys();
        // Key sets are compared first, so each key in the loop below exists in both maps, which
        // the Assertions.nonNull calls rely on.
        if (!commitMapKeys.equals(snapshotKeys)) {
            return true;
        }
        for (CommitId id : commitMapKeys) {
            EntryValue value = Assertions.nonNull(map.get(id));
            EntryValue snapshotValue = Assertions.nonNull(commitMap.get(id));
            if (!value.equals(snapshotValue)) {
                return true;
            }
        }

        // Only when every check matches is the context up to date.
        return false;
    }
}
