/*
 * Repositories view of a project window. The constructor builds shared services: refresh
 * scheduler, task queue, change registry, output log, and the changes, branches and outgoing
 * views. createControl lays out the panes and creates the file table. open binds menus, key
 * bindings, context menus and toolbars to these. The steps must run in that order, since open and
 * reload use fields that createControl sets, and dispose removes the listeners that reload and
 * open add. The refresher, command queue and change registry are passed to several of these
 * components, and countOpen keeps counted in step with the status model.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryPanel extends RepositoriesView implements RepositoryHost, ModelRegistry {
    final AppContext host;
    private final RefreshScheduler refresher;
    final ChangeVisibilityFilter visibilityFilter;
    private final NoticePlace projectRef;
    /**
     * Progress display that RefreshGuard reports to, and that shows the selection counts of the
     * focused pane.
     */
    final RevisionListPanel modelHolder;
    private final ChangeRegistry changeRegistry;
    /**
     * Background task queue; its busy state decides hasRunningTasks, getStatus, isActive and
     * confirmClose.
     */
    final TaskQueue commandQueue;
    final RefreshingOperationHost taskRunner;
    final StatusCache statusCache;
    private final ActionCatalog actionCatalog;
    private final HgOutgoingLog workingTree;
    private final OutputLog outputLog;
    private final HgOutgoingCommitsView outgoingView;
    private final ChangesModel changesView;
    private final RefGraph branchesView;
    private final HgContext fileActions;
    /**
     * Closed repositories are unregistered from this tracker in closeRepositories.
     */
    private final RefreshControllerManager statusTracker;
    private final BusyCursors cacheFactory;
    private PanelLayout panelLayout;
    private HgActionRegistry dialogBinder;
    ViewActions viewActions;
    HgRepositoriesView fileTable;
    /**
     * Made in createControl and stopped in closeRepositories.
     */
    private RefreshCoordinator refreshCoordinator;
    /**
     * Set by FilesTab.createControl and filled with the view options at the end of open.
     */
    ControlWrapper toolBar;
    private ActionGroup actionGroup;
    ControlWrapper statusBar;
    /** The context the actions of the window work on, which the registry hands on; made in open. */
    private HgActionContext windowActions;
    /** The panel's content, made by createControl; null until then. */
    private Composite content;
    /** Fills the Tools menu again once Preferences saved the tools; made in open. */
    private ChangeEventListener toolsListener;
    /**
     * Applies the key bindings again when the accelerator preferences change; added in open and
     * removed in dispose.
     */
    private ChangeEventListener keysListener;
    /** The repositories of the window counted as open in the repository list (see countOpen). */
    private final Set<StoredRepository> counted = new HashSet<>();

    public RepositoryPanel(AppContext appContext, ProjectTreeNode projectNode) {
        super(false, projectNode);
        this.host = appContext;
        HgRepositoryContext repositoryContext = appContext.getRepositoryContext();
        HgPreferences repoInfo = repositoryContext.getPreferences();
        visibilityFilter = ChangeVisibilityFilter.create();
        // The file filter added here is taken off again in closeRepositories.
        visibilityFilter.getFilterSources().add(repositoryContext.getRemoteConfig().getHgFileFilter());
        projectRef = appContext.getServices().getNotifications().register("hg-project");
        modelHolder = new RevisionListPanel(repoInfo.getProgressOptions().getValue(), projectNode.getShell());
        // The guard reports task progress to modelHolder and schedules its update when a task
        // finishes.
        RefreshGuard refreshGuard = new RefreshGuard(this, modelHolder);
        statusCache = new StatusCache(projectNode, getIconCache());
        HgCommandFactory commandFactory = new HgCommandFactory(appContext, statusCache.getDialogParent());
        changeRegistry = new ChangeRegistry();
        ActiveCounter activeCounter = new ActiveCounter(modelHolder, Arrays.asList(QueuedRefreshManager.LOCK_NAME));
        refresher = new RefreshScheduler("Refresh-" + projectNode.getId(), activeCounter, commandFactory,
                appContext.getRepositoryActions(), getIconCache(), appContext.getTaskExecutor());
        workingTree = new HgOutgoingLog(this, changeRegistry, appContext.getTaskExecutor(), commandFactory);
        changeRegistry.add(new LogModelUpdater(repositoryContext.getLogModel(), workingTree));
        outputLog = new OutputLog(appContext.getOutputSettings(), appContext.getSettings());
        cacheFactory = new BusyCursors();
        cacheFactory.setShell(projectNode.getShell());
        BusyIndicator busyIndicator = cacheFactory.createBusyIndicator(3, 200);
        commandQueue = new TaskQueue(refreshGuard, refreshGuard, statusCache);
        commandQueue.addListener(new RepositoryPanelBusyListener(this, refreshGuard, busyIndicator));
        // The tracker shares the refresher and command queue with the task runner made next.
        statusTracker = new FileStatusLoader(this, refresher, commandQueue, appContext.getFileMonitor(),
                appContext.getRepositoryContext().getPreferences().getMonitorSettings());
        // The panel is passed both as owner and as model registry.
        taskRunner = new TreeModelFactory(this, outputLog, statusCache, refresher, commandQueue, this,
                statusTracker, repoInfo.getRefreshOptions(), appContext);
        actionCatalog = new ActionCatalog(this);
        outgoingView = new HgOutgoingCommitsView(workingTree, appContext.getSettings(), actionCatalog,
                appContext.getOutputSettings().getLogFilter(), cacheFactory,
                new DisplayRef(projectNode.getShell().getDisplay()));
        changesView = new ChangesModel(getRepoContext().getPreferences().getTextSettings().getValue(),
                appContext.getEditorSettings(), changeRegistry, appContext.getDiffSettings());
        branchesView = RefGraph.create(new RefGraphContext(commandFactory, appContext.getSettings(),
                appContext.getRepositoryActions(), statusCache, appContext.getOutputSettings().getLogFilter(),
                appContext.getPreferenceListeners()), null, false, true, true);
        // fileActions shares the command factory and refresher; its repository loader, change
        // provider and command runner are used in createControl and open.
        fileActions = new HgContext(commandFactory, appContext, refresher);
    }

    @NotNull
    public DialogParent getIconCache() {
        return owner.getDialogParent();
    }

    @Override
    @NotNull
    public Set getSelection() {
        return fileTable.getSelectedRepositories();
    }

    @Override
    public void setSelection(@NotNull Set repositories, boolean confirmMissing, boolean select) {
        // empty records whether nothing was selected before the call; only then is the branches
        // view reset below.
        Set selection = getSelection();
        boolean empty = selection.isEmpty();
        // The output log is cleared when none of the selected repositories is among those given.
        selection.retainAll(repositories);
        if (selection.isEmpty()) {
            outputLog.clear();
        }
        // The removed set feeds the confirmation below, which is asked only when confirmMissing is
        // true and the set is not empty.
        Set removed = fileTable.removeRepositories(repositories);
        // Recounting after the table changes keeps the status model's open set in step.
        countOpen();
        if (empty) {
            branchesView.reset();
        }
        if (confirmMissing && removed.size() > 0) {
            RepositoryFrame.confirmRemoveMissing(removed, getRepoContext().getStatusModel(), owner);
        }
    }

    @Override
    public void setRepositories(@NotNull Set repositories) {
        // When the given set equals the current selection, closeRepositories closes everything,
        // which also stops refreshes and clears the views. Otherwise only the given repositories
        // are closed in the table.
        if (getSelection().equals(repositories)) {
            closeRepositories();
            countOpen();
            return;
        }
        fileTable.closeRepositories(repositories);
        countOpen();
    }

    /**
     * Counts the repositories the window shows as open in a project window, as the Git windows'
     * trees do, so that Exit finds them active; those it no longer shows are counted off.
     */
    private void countOpen() {
        final Set<StoredRepository> open = new HashSet<>();
        // Keys of other types are left out of the count.
        for (Object key : getKeys()) {
            if (key instanceof StoredRepository) {
                open.add((StoredRepository) key);
            }
        }
        // Worked through: with counted {A, B} and keys {B, C}, closed becomes {A} and open becomes
        // {C}, and counted ends as {B, C}. The status model is told that A is no longer shown and
        // that C is. B is unchanged and is not sent again.
        final Set<StoredRepository> closed = new HashSet<>(counted);
        closed.removeAll(open);
        open.removeAll(counted);
        counted.removeAll(closed);
        counted.addAll(open);
        getRepoContext().getStatusModel().applyFilter(closed, RepositoryViewKind.main, false);
        getRepoContext().getStatusModel().applyFilter(open, RepositoryViewKind.main, true);
    }

    @Override
    @NotNull
    public List getRepositories() {
        return fileTable.getRepositories();
    }

    @Override
    public boolean hasRunningTasks() {
        return commandQueue.isBusy();
    }

    public RepositoryState getRepositoryState() {
        return owner.getRepositoryState();
    }

    @Override
    @NotNull
    public Composite createControl(@NotNull Composite composite) {
        Composite content = Widgets.createFillComposite(composite);
        // Kept so that startTask and setEnabled can reach the control.
        this.content = content;
        // One tracker is shared by every pane, so the selection listener below can tell which pane
        // has the focus.
        FocusGroupTracker tracker = new FocusGroupTracker();
        UiStateSettings remoteConfig = host.getRepositoryContext().getRemoteConfig();
        panelLayout = new PanelLayout(content, remoteConfig.getLayoutSettings());
        panelLayout.configure(host.getRepositoryContext().getRemoteConfig().getPerspectives(), getIconCache());
        panelLayout.addPanel(changesView.createPane("changes", tracker));
        panelLayout.addPanel(branchesView.createPanel("branches", tracker));
        panelLayout.addPanel(outgoingView.createTab("outgoing", tracker));
        panelLayout.addPanel(outputLog.createPane("output", tracker));
        // The coordinator must exist before the file table, which takes it in its constructor.
        refreshCoordinator = new RefreshCoordinator(changeRegistry, statusTracker, refresher,
                host.getStatusNotifier(), host.getAutoRefreshSettings());
        FileLocker logModel = getRepoContext().getLogModel();
        // fileTable must be set before the tabs are added, since FilesTab uses owner.fileTable to
        // build its toolbar and table.
        fileTable = new HgRepositoriesView(new RepositoryListProvider(fileActions, logModel), visibilityFilter,
                getRepoContext().getRepositoryStore(), refreshCoordinator, logModel, false,
                fileActions.getRepositoryLoader());
        panelLayout.addPanel(createDirectoriesTab(tracker));
        panelLayout.addPanel(createFilesTab(tracker));
        fileTable.initialize();
        fileTable.setFilter(getRepoContext().getViewSettings().getFilter());
        // The changes view shows the changes of the files table, which the files tab made above.
        changesView.init(fileTable.getFileTable(), fileActions.getChangeProvider(), host,
                visibilityFilter, cacheFactory);
        LocalRepositoryList.install(fileTable.getRepositoryTree(), logModel,
                getRepoContext().getRepositoryStore());
        BranchSelectionSync.connect(branchesView, fileTable, changeRegistry);
        workingTree.connect(fileTable);
        viewActions = new ViewActions(fileTable, branchesView,
                outgoingView, tracker, host.getEditorSettings());
        // Shows the selection count of the focused view.
        viewActions.setSelectionListener(() -> {
            // Counts go to modelHolder only for the focused pane. With the files pane focused and
            // three files selected, the call is updateCounts(0, 3).
            String focusedId = tracker.getFocusedId();
            modelHolder.updateCounts(
                    "directories".equals(focusedId) ? viewActions.getDirectoryView().getSelectionCount() : 0,
                    "files".equals(focusedId) ? viewActions.getFileView().getSelectionCount() : 0);
        });
        // viewActions is attached to the status model here and detached in dispose.
        viewActions.attach(getRepoContext().getStatusModel());
        fileTable.setActionHandler(viewActions);
        outgoingView.setViewActions(viewActions);
        viewActions.refreshState();
        layoutToolbar(panelLayout, host.getServices().getNotifications(), projectRef, modelHolder, content);
        return content;
    }

    @Override
    public void reload() {
        // Restores the layout named main and registers the changes view and file table as
        // preference listeners; dispose removes both.
        panelLayout.restoreLayout("main");
        host.getPreferenceListeners().addListener("settings.preferences.textcomponents", changesView);
        host.getPreferenceListeners().addListener("settings.preferences.fileTableBackground", fileTable);
        LicenseDetails license = host.getServices().getLicenseManager().getLicense();
        // The notice is shown only for a professional license that is neither a trial nor expired;
        // otherwise it is made with showNotice false.
        boolean showNotice = license.isProfessional() && !license.isTrial() && !license.isExpired();
        new DeprecationNotice(this, "hg-deprecated", "18.2", "Mercurial Support Deprecated", Icon.INFO, projectRef,
                false, host.getServices().getNotifications(), showNotice).show();
    }

    @Override
    public void open(Shell shell, ActionBase workingDirAction, ToolMenuPopulator toolMenuPopulator) {
        MenuFactory menuFactory = host.getMenus().getMenuFactory();
        ChangeActionDispatcher dispatcher = new ChangeActionDispatcher(fileActions.getCommandRunner(), taskRunner);
        // Must come first: getActionContext, getRemotePaths and the context menu all go through
        // dialogBinder.
        // The actions work on the window's context, which gives the selection of viewActions.
        windowActions = new HgActionContext(viewActions, branchesView, outgoingView, this, fileActions);
        dialogBinder = new HgActionRegistry(windowActions,
                menuFactory.getContext(), refresher, host, owner.getTree(), this, host.getDialogs(),
                actionCatalog, fileTable, getIconCache(), outputLog, fileActions, dispatcher, panelLayout,
                changesView, workingDirAction, outgoingView, visibilityFilter.getOptions(), commandQueue,
                toolMenuPopulator, branchesView);
        // The Tools menu follows the tools saved in Preferences; dispose removes the listener.
        toolsListener = set -> toolMenuPopulator.refresh();
        host.getPreferenceListeners().addListener("settings.preferences.tools", toolsListener);
        // The actions have the key strokes of the preferences, also when they are changed there.
        dialogBinder.refreshKeyBindings(host.getOutputSettings());
        keysListener = set -> dialogBinder.refreshKeyBindings(host.getOutputSettings());
        host.getPreferenceListeners().addListener("settings.preferences.accelerators", keysListener);
        // getActionContext goes through dialogBinder, so it can answer only from here on.
        ActionContext actionContext = getActionContext();
        // statusBar and toolBar must be set before open runs; toolBar is set when the files tab
        // builds its control.
        statusBar.setContent(RepositoryMenu.create(actionContext, owner.getTree()));
        changesView.setPanelHandler(menuFactory.createPanelHandler(actionContext));
        outputLog.bind(menuFactory.getToolbar(), actionContext);
        viewActions.updateActions();
        actionGroup = getRepoContext().getViewSettings().getViewActionGroup();
        ToolConfig toolConfig = host.getRepositoryContext().getBranchModel();
        fileTable.setContextMenu(new RepositoryToolsMenu(dialogBinder.getMainRegistry(), toolConfig, false, this,
                viewActions, host.getRepositoryIcons(), getIconCache()),
                dialogBinder.createView(toolConfig, this));
        // Every repository action id from the menu factory is looked up in the main registry and
        // added to the file table.
        for (Action action : (Set<Action>) MenuFactory.getRepositoryActionIds()) {
            fileTable.addRepositoryAction(dialogBinder.getMainRegistry().getAction(action));
        }
        fileTable.setDefaultAction(dialogBinder.getMainRegistry().getAction(CommandIds.repositoryOpen));
        fileTable.setDropHandler(new RepositoryDropHandler(viewActions, fileActions.getCommandRunner(),
                fileActions.getCommandRunner(), dispatcher, actionCatalog));
        ActionMap branchContext = dialogBinder.getSecondaryRegistry();
        branchesView.addMenuProvider(new BranchMenuProvider(this, true, true), branchContext);
        // Checkout, the default action of the branches view, and the double-click handler both use
        // the repositories selected in viewActions when they run.
        branchesView.setDefaultAction(CommandIds.checkout, branchContext, () -> {
            return viewActions.getSelectedRepositories();
        });
        Supplier supplier = () -> viewActions.getSelectedRepositories();
        branchesView.setDoubleClickHandler(new BranchActionHandler(this, supplier, branchContext));
        branchesView.initialize();
        ActionMap changesContext = dialogBinder.getTertiaryRegistry();
        outgoingView.setDropHandler(menuFactory.createDropHandler(changesContext));
        outgoingView.setFileActions(menuFactory.collectFileActions(changesContext));
        // The toolbar group lists the view options in three runs split by two separators:
        // recursion first, then the kinds of files shown, then the two view styles.
        ActionGroup group = new ActionGroup();
        group.add(CommandIds.viewRecursive);
        group.addSeparator(false);
        group.add(CommandIds.viewUnchanged);
        group.add(CommandIds.viewUnversioned);
        group.add(CommandIds.viewIgnored);
        group.add(CommandIds.viewUnchangedAssumed);
        group.add(CommandIds.viewSkipped);
        group.add(CommandIds.viewFromSubmodules);
        group.add(CommandIds.viewRenameSource);
        group.addSeparator(false);
        group.add(CommandIds.viewStyleIndex);
        group.add(CommandIds.viewStyleWorkingTree);
        toolBar.fill(group, actionContext);
    }

    @Override
    public void dispose() {
        // Removes the four listeners added in reload and open, so dispose relies on both having
        // run.
        host.getPreferenceListeners().removeListener(changesView);
        host.getPreferenceListeners().removeListener(fileTable);
        host.getPreferenceListeners().removeListener(toolsListener);
        host.getPreferenceListeners().removeListener(keysListener);
        viewActions.detach(getRepoContext().getStatusModel());
        // After the repositories are closed, every repository still in counted is reported as no
        // longer shown.
        closeRepositories();
        getRepoContext().getStatusModel().applyFilter(counted, RepositoryViewKind.main, false);
        fileTable.dispose();
        changesView.dispose();
        outputLog.dispose();
        projectRef.dispose();
    }

    @Override
    public RepositoryStatus getStatus() {
        // BUSY while the command queue has work, otherwise IDLE.
        return !hasRunningTasks() ? RepositoryStatus.IDLE : RepositoryStatus.BUSY;
    }

    @Override
    public void confirmClose(boolean exit) {
        // Closing goes ahead at once when nothing is selected or no task is running. Only when
        // both hold does the user confirm, after which CloseConfirmedHandler receives exit.
        if (getSelection().isEmpty()) {
            closeWindow(exit);
            return;
        }
        if (!hasRunningTasks()) {
            closeWindow(exit);
            return;
        }
        String label = MenuNames.getExitOrCloseLabel(exit);
        new ConfirmDialog("shMainFrameCloseConfirm", label, "Do you really want to close now?",
                "Currently running background processes will be aborted!", "Force " + label, true,
                getIconCache()).open(new CloseConfirmedHandler(this, exit));
    }

    @Override
    public void closeRepositories() {
        // The layout is saved even when nothing is selected, before the early return.
        panelLayout.saveLayout();
        Set selection = getSelection();
        if (selection.isEmpty()) {
            return;
        }
        // Pending tasks are cancelled before any repository is closed.
        commandQueue.cancelAll();
        // The list taken before closing, minus the list after, gives the repositories this call
        // closed.
        List<LocalRepository> closed = (List<LocalRepository>) fileTable.getRepositories();
        fileTable.closeRepositories(selection);
        refreshCoordinator.stop();
        closed.removeAll(fileTable.getRepositories());
        // Each repository that was closed is removed from the change registry, the status tracker
        // and the refresher.
        for (LocalRepository repository : closed) {
            changeRegistry.remove(repository);
            statusTracker.unregister(repository);
            refresher.remove(repository);
        }
        // Takes off the file filter that the constructor added.
        visibilityFilter.getFilterSources().remove(getRepoContext().getRemoteConfig().getHgFileFilter());
        branchesView.clearCurrent();
        outputLog.clear();
    }

    @Override
    public ActionContext getActionContext() {
        return dialogBinder.getActionContext();
    }

    /** The actions of the branches view, which act on its selected rows; made in open. */
    public ActionMap getBranchContext() {
        return dialogBinder.getSecondaryRegistry();
    }

    @Override
    public Collection getRemotePaths() {
        return dialogBinder.collectAllRegistered();
    }

    @Override
    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    @Override
    public ToolAction createToolAction(@NotNull FileOpenSpec spec) {
        return new RepositoryToolAction(spec, viewActions, actionCatalog, fileActions.createLogModel());
    }

    @Nullable
    public Result markPathChanged(Path path) {
        // Each open repository whose path equals the given one gets its root marked changed; the
        // result is always null.
        for (LocalRepository repository : (List<LocalRepository>) fileTable.getRepositories()) {
            if (repository.getPath().equals(path)) {
                refresher.markChanged(repository,
                        Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.CHANGED)));
            }
        }
        return null;
    }

    @Override
    public ViewActions getRepositoryModel() {
        return viewActions;
    }

    public ActionCatalog getActionCatalog() {
        return actionCatalog;
    }

    public HgRepositoryContext getRepoContext() {
        return host.getRepositoryContext();
    }

    @Nullable
    public OutputSink findOutputEntry(RefreshOptions source) {
        return outputLog.findEntry(source);
    }

    // As the repositories view, the panel runs its clones through the task runner's queue, shows
    // their output in its output log and, once a clone is done, refreshes the repository.

    @Override
    @NotNull
    public RepositoriesView.Runner getOperationRunner() {
        return taskRunner;
    }

    /** A new block of the output log; null once the panel's control is gone. */
    @Override
    @Nullable
    public OutputSink startTask(@NotNull TaskName name) {
        // Before createControl, content is null and a block is still made.
        if (content != null && content.isDisposed()) {
            return null;
        }
        return outputLog.create(name);
    }

    /** A repository the window does not show yet (a clone) is opened beside the others; a shown one is refreshed. */
    @Override
    @Nullable
    public Result open(@NotNull Path path) {
        final StoredRepository repository = getRepoContext().getStatusModel().findRepository(path);
        // An unknown path, or a repository already shown, only has its root marked changed through
        // markPathChanged.
        if (repository == null || getKeys().contains(repository)) {
            return markPathChanged(path);
        }
        // The returned Result adds the repository to the owner when it is run, not at this call.
        return parent -> owner.addRepositories(Collections.singleton(repository), true, true);
    }

    public ActionBase getWorkingDir() {
        return owner.getWorkingDir();
    }

    public ActionBase getRemoteDir() {
        return owner.getRemoteDir();
    }

    public ActionBase getStashDir() {
        return owner.getStashDir();
    }

    void closeWindow(boolean exit) {
        // The open repositories still listed are stored before the owner closes, while fileTable
        // still answers.
        final Set open = getKeys();
        open.retainAll(getRepoContext().getStatusModel().getRepositories());
        getRepoContext().getStatusModel().setOpenRepositories(open);
        owner.setExpanded(exit);
    }

    // The project window asks its view under the names of ProjectView; the panel answers with the
    // methods above.

    /** The repositories open in the window, as they were given to it (StoredRepository). */
    @Override
    @NotNull
    public Set getKeys() {
        return fileTable.getOpenItems();
    }

    @Override
    public void select(@NotNull Set set, boolean confirmMissing, boolean reveal) {
        setSelection(set, confirmMissing, reveal);
    }

    /** As the Git window's view: the open repositories given again only reactivate it; others are closed. */
    @Override
    public void setSelection(@NotNull Set set) {
        if (getKeys().equals(set)) {
            activate();
        } else {
            setRepositories(set);
        }
    }

    @Override
    public void close() {
        dispose();
    }

    @Override
    public AbstractTreeBase getContext() {
        return getStatus();
    }

    /** The window is shown again: its repository tree takes the focus. */
    @Override
    public void activate() {
        fileTable.getControl().setFocus();
    }

    @Override
    public ActionContext getSettings() {
        // The registry asks for it while it is being built, before getActionContext can answer.
        return windowActions;
    }

    @Override
    public Collection getItems() {
        return getRemotePaths();
    }

    @Override
    public ProjectHost getHost() {
        return getActionGroup();
    }

    @Override
    public RepositoryModel getModel() {
        return getRepositoryModel();
    }

    @Override
    public List getModels() {
        return getRepositories();
    }

    /** The panel is active while repositories are selected and no task is running. */
    @Override
    public boolean isActive() {
        return !getSelection().isEmpty() && !hasRunningTasks();
    }

    @Override
    public void setEnabled(boolean flag) {
        content.setEnabled(flag);
    }

    // As the manager of its repositories, the panel gives their context, its window and the
    // window's three extra commands.

    @Override
    @NotNull
    public HgRepositoryContext getRepositoryContext() {
        return getRepoContext();
    }

    @Override
    @NotNull
    public ProjectTreeNode getCurrentRepository() {
        return owner;
    }

    @Override
    @Nullable
    public ActionBase getExtraAction() {
        return getWorkingDir();
    }

    @Override
    @Nullable
    public ActionBase getSecondaryAction() {
        return getRemoteDir();
    }

    @Override
    @Nullable
    public ActionBase getTertiaryAction() {
        return getStashDir();
    }

    private FocusablePane createDirectoriesTab(FocusGroupTracker tracker) {
        // These ids must match the ones the selection listener in createControl checks:
        // directories here and files below.
        return new RepositoryTreeTab(this, "directories", "Repositories", tracker);
    }

    private FocusablePane createFilesTab(FocusGroupTracker tracker) {
        return new FilesTab(this, "files", "Files", tracker);
    }
}
