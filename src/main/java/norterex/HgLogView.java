/*
 * Hosts a repository's log window. The constructor wires the loaders, models and panels;
 * createControl lays the panes into a sash layout; setupActions builds the action registry; and
 * afterOpen, onLoad and onDispose attach and release listeners and state. Selecting a single graph
 * row that has changeset info shows that commit in the details panel and its files in the files
 * panel, and any other selection clears both. Watch notifications and reload hand a refresh to the
 * log graph and then reset the branches view to the repository root. The window also serves as the
 * operation host, settings, task queue and menu parameters that actions and panes reach through
 * the interfaces it implements.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import com.miratra.shared.io.PathAbbreviator;
import com.miratra.shared.io.PathUtils;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

public class HgLogView extends ToolView implements WatchListener, ViewHost, RootProvider, ParamsFiller, LogWindow {
    /**
     * Holds the commit ids of the last selection and is rewritten after every selection change;
     * selectRevision compares against it so the files panel is not reloaded when the same single
     * commit is chosen again.
     */
    private final Set selectedRevisions = new HashSet();
    /**
     * Focus tracker handed to the panes created in createControl, to the graph pane and to the
     * ViewState.
     */
    private final FocusGroupTracker taskQueue = new FocusGroupTracker();
    final LogPanel dataLoader = new LogPanel();
    private final RepoPath repository;
    private final FileLog preferences;
    final ChooserTreeModel logModel;
    private final RefGraph bindings;
    private final HistoryContext context;
    private final CommitListView changesView;
    private final BranchCache repoSelection;
    final LogGraphLoader logController;
    private final LockedDeleteTask commandHandler;
    private final StatusCache statusCache;
    private final FilesPanel filesPanel;
    private final CommitDetailsPanel detailsPanel;
    private final AbstractCommitDetailsPanel detailsPage;
    private final RepositoryLock watcher;
    private final OutputLog outputPanel;
    private final TaskQueue asyncLoader;
    private FileActionHandler browserService;
    private final SettingsListener settingsListener;
    private final ToolbarToggleAction toolbarProvider;
    private final NoticePlace timer;
    private final ToolMenuPopulator detailsProvider;
    private final BusyCursors throttler;
    final LogSelectionModel selectionModel;
    final LogFilterProvider graphModel;
    /**
     * tabs and commandMenu are set in createControl, actions in setupActions, toolbar in
     * createHeader, and graphCanvas by GraphPanel.createControl; each stays null until then.
     */
    private LogSashLayout tabs;
    ViewState commandMenu;
    LogActionRegistry actions;
    ControlWrapper toolbar;
    FilterRequest graphCanvas;

    public HgLogView(@NotNull final RepoPath repository, @NotNull final FileLog repositoryDelegate, @NotNull final BranchCache repoDelegate, @NotNull final HistoryContext historyContext, @NotNull final RepoAccess option, @NotNull final ChooserSelection internalSelection) {
        super(historyContext.getHistoryRoot(), "hg.log");
        this.repository = repository;
        preferences = repositoryDelegate;
        repoSelection = repoDelegate;
        context = historyContext;
        statusCache = new StatusCache(this, getDialogParent());
        outputPanel = new OutputLog(historyContext.getSettingsHub(), historyContext.getOptions());
        timer = historyContext.getCommandFactory().register("hg-log");
        final LogWaitState waitState = new LogWaitState(this, dataLoader);
        throttler = new BusyCursors();
        throttler.setShell(getShell());
        final BusyIndicator progress = throttler.createBusyIndicator(3, 200);
        // The queue gets its own StatusCache, separate from the statusCache field.
        asyncLoader = new TaskQueue(dataLoader, waitState, new StatusCache(this, getDialogParent()));
        asyncLoader.addListener(new LogLoadingListener(this, waitState, progress));
        ClientConfig clientConfig = repoDelegate.getLocator();
        final RepositorySettings settings = historyContext.getBranches().getSettingsFor(clientConfig);
        final ContentProvider logContent = settings.getLog();
        final RootsSettings rootSettings = settings.getLogRootSettings();
        final ModelView modelView = logContent.getContent();
        // graphModel, selectionModel and logController are built in this order because
        // logController takes the two before it.
        graphModel = new LogFilterProvider(modelView);
        selectionModel = new LogSelectionModel(!repoDelegate.getRepository().isRoot(), historyContext.getOptions(), historyContext.getSettingsHub().getCompact(), new DisplayRef(getShell().getDisplay()));
        logController = new LogGraphLoader(repoDelegate, internalSelection, graphModel, selectionModel, historyContext.getSettingsStore(), option, historyContext.getCommandSet(), statusCache);
        // The listener is added before logModel is assigned on the next line, which is why
        // LogContentListener checks logModel for null.
        selectionModel.addContentListener(new LogContentListener(this));
        logModel = new ChooserTreeModel(logController, repoDelegate, internalSelection, rootSettings);
        final ListenerHub listenerHub = new ListenerHub();
        // listenerHub is bound to logModel before bindings is created from it.
        HandlerBinding.bind(listenerHub, logModel);
        bindings = RefGraph.create(historyContext.getDetails(statusCache), listenerHub, true, false, false);
        filesPanel = new FilesPanel(clientConfig, historyContext.getRevisionSource(), statusCache, historyContext.getCommandSet(), historyContext.getSettingsHub().getUiSettings().getLayout().get("hg.log.files"), historyContext.getCommandFormat(), getShell());
        final BackgroundTaskQueue detailsQueue = new BackgroundTaskQueue(historyContext.getCommandSet());
        detailsPanel = new CommitDetailsPanel(() -> true, historyContext.getRemoteTasks(), detailsQueue, getDialogParent());
        // The page draws what the details panel writes and hands it the select-commit links; it
        // copies ids and composes mails itself.
        detailsPage = new AbstractCommitDetailsPanel(historyContext.submodules(), historyContext.getCommandSet(), historyContext.getCommandFormat(), getDialogParent()) {
            @Override
            protected boolean loadContent(Object content, ProgressMonitor monitor) {
                // The page loads nothing of its own; every part is taken from detailsPanel.
                return true;
            }

            @Override
            protected void showContent(Object content) {
                setHeaderText(detailsPanel.getHeaderText());
            }

            @Override
            protected void writeHeader(Object content, CellWriter writer) {
                // The header gets detailsPanel's header drawn into the page's writer, with the
                // body going to a throwaway TextRenderer; writeBody swaps the two.
                detailsPanel.render((Renderer) writer, new TextRenderer());
            }

            @Override
            protected void writeBody(Object content, CellWriter writer) {
                detailsPanel.render(new TextRenderer(), (Renderer) writer);
            }

            @Override
            protected String formatTitle(@NotNull Object content) {
                return detailsPanel.getTitle();
            }

            @Override
            protected void selectCommit(@NotNull String commitId) {
                detailsPanel.selectCommit(commitId);
            }

            @Override
            public void set(@NotNull String link, Object payload) {
                // Links that carry a commit id go to detailsPanel, and all other links go to the
                // base page.
                if (extractCommitId(link) != null) {
                    detailsPanel.set(link, payload);
                } else {
                    super.set(link, payload);
                }
            }

            @Override
            public String get(@NotNull String link) {
                // A tooltip from detailsPanel wins, and the page answers only when detailsPanel
                // returns null.
                final String tooltip = detailsPanel.get(link);
                return tooltip != null ? tooltip : super.get(link);
            }
        };
        changesView = new CommitListView(clientConfig, historyContext.getDiffSource(), historyContext.getCommandModel(), option, historyContext.getDiffModel(), historyContext.getLinkRegistry());
        setTitle(getWindowTitle() + " - Log for " + repoDelegate.getRepository().getUnrootedPath());
        watcher = RepositoryLock.create(clientConfig, this, historyContext.getRepoScope(), historyContext.getRepoProfile(), historyContext.getCommandSet());
        commandHandler = new LockedDeleteTask(asyncLoader, historyContext.getLockFactory(), statusCache, this, outputPanel, watcher);
        detailsProvider = new LogDetailsFactory(this, historyContext.getTools(), historyContext);
        // Reacts only to three keys. afterOpen registers it under each key after dereferencing
        // actions itself, so actions is already set when any of them fires.
        settingsListener = set -> {
            if (set.contains("settings.preferences.accelerators")) {
                actions.updateAccelerators();
            }
            if (set.contains("settings.log.toolbar.hg")) {
                updateToolbar();
            }
            if (set.contains("settings.preferences.tools")) {
                detailsProvider.refresh();
            }
        };
        toolbarProvider = new LogToolbarProvider(this);
        // Called last, once every final field is assigned.
        initialize();
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull final Composite parent) {
        final Composite composite = Widgets.createContainer(parent);
        tabs = new LogSashLayout(composite, context.getLayoutHub().getLayoutSettings());
        // Panes are set up in this order: the settings value, branches, graph, details, files,
        // changes, output.
        tabs.setup(context.getSettingsHub().getValue(), getDialogParent());
        tabs.setup(bindings.createPanel("branches", taskQueue));
        tabs.setup(createGraphPanel());
        // The details page is wrapped in a PageWrapper, and the callback copies detailsPanel's
        // current content into the page.
        tabs.setup(detailsPanel.createDetailsPage((id, label, panel, callbacks) -> new PageWrapper(detailsPage, id, label, taskQueue),
                                                  () -> {
                                                      // not once the page is disposed, e.g. by a change of perspective or the window's close
                                                      if (detailsPage.contentComposite != null && !detailsPage.contentComposite.isDisposed()) {
                                                          detailsPage.setContent(detailsPanel.getContent(), true);
                                                      }
                                                  }));
        tabs.setup(filesPanel.createPanel(taskQueue));
        tabs.setup(changesView.createPanel("changes", taskQueue));
        tabs.setup(outputPanel.createPane("output", taskQueue));
        // Created after the panes. setupActions passes it to the registry, and LogDetailsFactory
        // and LogLoadingListener read it through this field.
        commandMenu = new ViewState(repository, this, this, taskQueue, selectionModel, filesPanel.getCurrentFile(), repoSelection, bindings);
        detailsPanel.setSelector(selectionModel);
        // Each row change pushes the selected rows with force false, so details and files whose
        // commit has not changed are not reloaded.
        selectionModel.addRowListener(() -> setSelection(selectionModel.getSelectedRows(), false));
        changesView.bindModel(commandMenu, filesPanel.getCurrentFile(), dataLoader.getListeners(), throttler);
        bindings.reload();
        selectionModel.initialize();
        final GridBuilder builder = GridBuilder.create(composite);
        builder.begin();
        if (UiPlatform.isMac()) {
            builder.separator();
        }
        builder.place(tabs.getControl(), builder.row(), 0);
        // The label for the registered command notice goes in the footer.
        builder.place(RefLabel.create(timer, context.getCommandFactory(), composite), builder.footer(), 0, false, false, true, true);
        builder.place(dataLoader.create(composite), builder.column(), 0);
        return composite;
    }

    @Override
    protected void registerAccelerators(@NotNull final Shell shell) {
        context.getMenuSetup().run(shell, actions.getActionBase(), detailsProvider, this);
    }

    @Override
    protected Control createHeader(@NotNull final Shell shell) {
        toolbar = ControlWrapper.create(shell);
        return toolbar.getControl();
    }

    @NotNull
    @Override
    public OperationHost getOperationHost() {
        return commandHandler;
    }

    @NotNull
    @Override
    public RepoSettings getRepoSettings() {
        return statusCache;
    }

    @NotNull
    @Override
    public Display getDisplay() {
        return getShell().getDisplay();
    }

    /** Operations of the actions run on the window's operation host. */
    @NotNull
    @Override
    public CommitFlow.Executor getCallbacks() {
        return getOperationHost()::execute;
    }

    @NotNull
    @Override
    public OperationHost getHost() {
        return getOperationHost();
    }

    @NotNull
    @Override
    public RepoSettings getRenderer() {
        return getRepoSettings();
    }

    @NotNull
    @Override
    public TaskQueue getTaskQueue() {
        return asyncLoader;
    }

    /** Runs file actions once the window's queue is idle. */
    @NotNull
    @Override
    public synchronized FileActionHandler getBrowserService() {
        // synchronized makes concurrent first calls share one IdleScheduler instead of each
        // creating one.
        if (browserService == null) {
            browserService = new IdleScheduler(asyncLoader);
        }
        return browserService;
    }

    @NotNull
    public RepositoryRoot getRepositoryRoot() {
        return (RepositoryRoot) Assertions.check(repoSelection.getView().getRepoPaths());
    }

    @Override
    protected void setupActions(final Shell shell) {
        // commandMenu, graphCanvas and tabs come from createControl, so the registry can only be
        // built after that has run.
        actions = new LogActionRegistry(commandMenu, this, selectionModel, graphCanvas, context, this, changesView, this, tabs, outputPanel, logModel, toolbarProvider, detailsProvider, bindings);
        actions.setup();
        // bindActions reads the registry's action map and the actions registered by setup, so it
        // follows both.
        bindActions();
        actions.bindChangesTo(changesView);
        actions.bindOutputTo(outputPanel);
        selectionModel.setActions(actions.createMenu());
        filesPanel.setActions(actions);
    }

    @Override
    protected void afterOpen(@NotNull final Shell shell) {
        super.afterOpen(shell);
        // Restoring the sash state here pairs with tabs.saveState in onDispose.
        tabs.restoreState();
        // toolbar was created by createHeader; updateToolbar then applies the revision action
        // group to it.
        toolbar.setToolbar(ToolbarSettingsTask.create(CommandIds.TOOLBAR_SETTINGS, actions.getActionBase(), shell));
        updateToolbar();
        // These three keys are the ones settingsListener checks; changesView listens to the text
        // components key itself.
        context.getSettingsStore().register("settings.preferences.accelerators", settingsListener);
        context.getSettingsStore().register("settings.log.toolbar.hg", settingsListener);
        context.getSettingsStore().register("settings.preferences.tools", settingsListener);
        context.getSettingsStore().register("settings.preferences.textcomponents", changesView);
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        logController.listenToRowChanges();
        logModel.restoreSelection();
        bindings.setCurrent(repoSelection.getLocator(), true);
    }

    @Override
    protected void onDispose() {
        // The selection is refreshed first, while the model and panes are still alive.
        logModel.refreshSelection();
        tabs.saveState();
        // The queue is stopped before any listener or pane is released, and is disposed only at
        // the end, after super.onDispose and timer.cancel.
        asyncLoader.stop();
        // Listeners are unregistered before the views they call are disposed.
        context.getSettingsStore().unregister(settingsListener);
        context.getSettingsStore().unregister(changesView);
        logController.disposeGraph();
        watcher.dispose();
        filesPanel.dispose();
        changesView.dispose();
        outputPanel.dispose();
        actions.dispose();
        super.onDispose();
        timer.cancel();
        asyncLoader.dispose();
    }

    @Override
    public void onChanged() {
        // Watch notification: the refresh is scheduled through the operation host's queue instead
        // of running inline, keyed, so a burst of notifications leaves one refresh waiting and the
        // work queued after it (e.g. Add Tag's dialog) does not wait for a refresh per notification.
        commandHandler.getQueue().enqueue(logController, new RefreshAction(logController));
        // Each notification also runs refreshLog, which sets the branches view's ref to the
        // repository root later through UiThread.invokeLater.
        refreshLog();
    }

    @Override
    public void reload() throws OperationFailedException {
        // Hands the refresh to the log graph's builder; it does not wait for the load.
        new RefreshAction(logController).refresh();
        refreshLog();
    }

    @Override
    @NotNull
    public RootedRepository getRoot() {
        return getRepositoryRoot();
    }

    /** The repository whose log the window shows. */
    @Override
    @NotNull
    public RootedRepository getRepository() {
        return getRoot();
    }

    /** The path within the repository whose log the window shows. */
    @Override
    @NotNull
    public RepoPath getRepoPath() {
        return repository;
    }

    @Override
    public void setMinimized(boolean minimized) {
        // Once the window is disposed its shell is no longer touched.
        if (!isDisposed()) {
            getShell().setMinimized(minimized);
        }
    }

    /** Brings the window to the front. */
    @Override
    public void activate() {
        if (!isDisposed()) {
            Composites.bringToFront(getShell());
        }
    }

    /** The log window has no menu sections of its own besides the tools. */
    @Override
    public void fill(@NotNull MenuParams params) {
    }

    /** The menu bar is the one of the log windows. */
    @Override
    @NotNull
    public String getKey() {
        return "log";
    }

    public FileLog getFileLog() {
        return preferences;
    }

    public RepoPath getRepositoryPath() {
        return repoSelection.getRepository();
    }

    private void bindActions() {
        final ActionMap actionMap = actions.getActionMap();
        bindings.setContext(actions.createCommandHandler(), actionMap);
        bindings.tryUpdate(CommandIds.UPDATE, actionMap, () -> commandMenu.getSelectedRevision());
        bindings.addItem(actionMap.getAction(CommandIds.CLOSE_BRANCH));
        bindings.initialize();
    }

    /**
     * Shared by onChanged and reload; it runs after the graph refresh has been handed off.
     */
    private void refreshLog() {
        UiThread.invokeLater(() -> {
            bindings.setRef(getRepositoryRoot());
        }, bindings);
    }

    private FocusablePane createGraphPanel() {
        final GraphPanel graphPanel = new GraphPanel(this, "graph", HistoryLabels.getGraphLabel(), taskQueue);
        logController.bindTitle(selectionModel, graphPanel);
        return graphPanel;
    }

    @NotNull
    private String getWindowTitle() {
        final PathAbbreviator abbreviator = PathAbbreviator.getInstance();
        final Set repos = context.getBranches().getAll();
        final Path targetPath = repoSelection.getLocator().getPath();
        final String targetScheme = PathUtils.getName(targetPath);
        // The shown repository itself is skipped by equality. Example: with repositories /w/app,
        // /x/app and /y/lib and /w/app shown, /x/app has the same name "app", so the abbreviated
        // path of /w/app is returned; with /y/lib shown, no other name matches and "lib" is
        // returned.
        for (final Path other : (Set<Path>) repos) {
            if (other.equals(targetPath)) {
                continue;
            }
            // another repository has the same name, so show the abbreviated path instead
            if (Objects.equals(targetScheme, PathUtils.getName(other))) {
                return Assertions.check(abbreviator.resolve(PathUtils.toPathString(targetPath)));
            }
        }
        return targetScheme;
    }

    private void setSelection(final List list, final boolean force) {
        // Only a single row with changeset info is shown; an empty list, several rows or a row
        // without info clears both panels. The finally block records the new ids even on the early
        // return, so the next call compares against this selection.
        try {
            if (list.size() == 1 && selectRevision((GraphRef) list.get(0), force)) {
                return;
            }
            clearSelection(force);
        } finally {
            selectedRevisions.clear();
            selectedRevisions.addAll(CommitIdCollector.collectCommitIds(list));
        }
    }

    private boolean selectRevision(final GraphRef ref, final boolean force) {
        final HgChangeset entry = ref.getInfo();
        if (entry == null) {
            return false;
        }
        // Compared by reference: a different GraphRef object for the same commit still reloads the
        // details.
        if (ref != detailsPanel.getContent() || force) {
            detailsPanel.setContent(ref);
        }
        // Compared by commit ids against the previous selection, which setSelection's finally
        // replaces only after this call. Example: choosing commit A twice with force false reloads
        // the files only the first time.
        if (!CommitIdCollector.collectCommitIds(Collections.singleton(ref)).equals(selectedRevisions) || force) {
            filesPanel.show(new RevisionSelection(entry.getNumber(), entry.getRevision(), entry.getFirstParent(), entry.getSecondParent()), entry.getPath());
        }
        return true;
    }

    private void clearSelection(final boolean force) {
        detailsPanel.setContent(null);
        filesPanel.clear();
    }

    private void updateToolbar() {
        // The toggle provider is refreshed before the revision group is applied to the toolbar.
        toolbarProvider.refresh();
        actions.getRevisionSet().apply(toolbar, actions.getActionBase());
    }

}
