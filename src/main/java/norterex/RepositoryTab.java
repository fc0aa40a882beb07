/*
 * Builds and runs a repository window's working-tree tab. The constructor wires the non-visual
 * parts together: loader, refresher, task queue, view panel model, repo view, commit view and
 * operations. createControl lays out the panes, makes the repository tree table and its
 * BranchPanelModel, and subscribes to preference keys. open builds the ToolbarContext and hangs
 * menus, actions and key bindings on the panes, and close drops those subscriptions and disposes
 * the parts. Most methods dereference fileTable, fileTableController or toolbarContext, which stay
 * null until createControl or open has run. The tab also reloads a repository whose config changes
 * and serves .gitignore rules per directory.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutableHost;
import com.miratra.norterex.ContextDelegate;
import com.miratra.norterex.HostingServices;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;
import com.miratra.norterex.WorkspaceServices;

import java.util.ArrayList;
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
import org.eclipse.swt.SWT;

public final class RepositoryTab extends ProjectView implements ExecutableHost, ModelRegistry, ToolActionFactory, ConfigTarget {
  static final JdkLogger log = LoggerFactory.getLogger("norterex.main");
  /**
   * Root model of the listed repositories. The constructor adds the details updater and event
   * store to it, createControl adds the root listener that re-syncs the files pane and branches
   * view, and RootManager receives it as well.
   */
  private final RepositoryTableModel tableModel = new RepositoryTableModel();
  private final FilteredFileModel fileFilter;
  /**
   * A TabSession over repositoryWatcher; TaskQueue takes this same object as both of its first two
   * arguments.
   */
  final AbstractProgressTask refreshScheduler;
  private final TaskQueue taskQueue;
  final RepoContext repositoryContext;
  final ProjectTreeNode projectNode;
  private final SessionStore session;
  private final NoticePlace gitProject;
  final RevisionListPanel repositoryWatcher;
  final OutputLog fileStatusCache;
  private final OutgoingCommitsView actionBinder;
  private final ChangesTab changesTab;
  private final NodeViewer nodeViewer;
  final RepositoryRefresher repositoryRefresher;
  final DetachedFetchTracker detachedFetchTracker;
  final ViewPanelModel viewPanelModel;
  final RepoView repoView;
  private final ContextDelegate contextDelegate;
  final CommitView historyPanel;
  final RepoSettings repoSettings;
  private final RefreshControllerManager fileStreams;
  final RepoLoader repoLoader;
  private final RepoScanner repoScanner;
  private final Operations operations;
  private final FlowConfig flowConfig;
  private final StateSource stateSource;
  private final BranchesToolItems treeVisitor;
  private final BusyCursors columnFormat;
  private final ModelLookup modelLookup;
  private final AbstractRefResolver itemList;
  private final StatusObserver statusObserver;
  private final MessageCommitHandler commandHandler;

  /**
   * These fields are filled after construction. createControl sets changesLayout, fileTable,
   * fileTableController, workspaceTracker, toolbarBinder, control, settingsListener and
   * hostingListener. open sets toolbarContext, toolbar, toolsListener and keysListener. The
   * directories pane sets directoriesPanel, and only historyListener is set in the constructor.
   */
  private ChangesPanelLayout changesLayout;
  RepositoryTreeTable fileTable;
  BranchPanelModel fileTableController;
  private RootManager workspaceTracker;
  private ToolbarBinder toolbarBinder;
  ToolbarContext toolbarContext;
  private Toolbar toolbar;
  private SettingsListener settingsListener;
  private SettingsListener hostingListener;
  private SettingsListener toolsListener;
  private SettingsListener keysListener;
  private SettingsListener historyListener;
  ControlWrapper directoriesPanel;
  private Composite control;

  RepositoryTab(RepoContext repoContext, ProjectTreeNode projectNode) {
    super(true, projectNode);
    repositoryContext = repoContext;
    this.projectNode = projectNode;

    WorkspaceServices ws = repoContext.getContext();
    MainSettings repo = ws.getRepository();

    // The filter model starts from the amend options and then takes the remote config's Git file
    // filter; activate re-applies that same source through updateFilter.
    fileFilter = FilteredFileModel.create(repo.getAmendOptions());
    fileFilter.getFilterState().setFilter(ws.getRemoteConfig().getGitFileFilter());
    session = repoContext.getServices().getNotifications();
    // gitProject is the notifications callback named git-project, which is handed to RootManager
    // and DetachedFetchTracker; close releases it.
    gitProject = session.getCallback("git-project");
    repositoryWatcher = new RevisionListPanel(repo.getDateFormat(), projectNode.getShell());
    refreshScheduler = new TabSession(this, repositoryWatcher);
    fileStatusCache = new OutputLog(repoContext.getContextProvider().getStatusProvider(), repoContext.getSettings());
    // One dialog parent, from the project node, is shared by the repo settings, the refresher, the
    // changes tab, the operations and the prompts below.
    DialogParent dialogParent = getGitProject();
    this.repoSettings = new RepoSettingsImpl(projectNode, dialogParent);

    repoLoader = new RepoLoader(repoContext, false, this.repoSettings.getPaths());
    repoScanner = new RepoScanner(repoLoader, repoContext, repoContext.getExecutableFactory(), repoContext.getAppServices(), repoContext.asView(), repoContext.getRepoSettings(), repoContext.getSettings(), repoContext.getAppContext());
    flowConfig = new FlowConfig(repoContext.getFlowSettings());
    ChangesStateModel changesModel = new ChangesStateModel(repoContext);
    FileTreeModel treeModel = new FileTreeModel(repoContext);
    BranchesModel branchesModel = new BranchesModel(repoContext);
    StashesModel stashesModel = new StashesModel(repoContext);
    this.stateSource = new StateSource(changesModel, treeModel, branchesModel, stashesModel, flowConfig);
    // Resolves a model item to the state of its entry through findEntry. It gives null when the
    // item belongs to no listed repository or has no entry; open passes the lookup to
    // ToolbarContext.
    this.modelLookup = ctx -> {
      ModelEntry entry = this.findEntry(ctx);
      return entry != null ? entry.getState() : null;
    };

    this.nodeViewer = NodeViewer.create(
      new SessionContext(repoLoader, repoContext.getSettings(), repoContext.getAppContext(), repoSettings, repoContext.getAppServices().getPreferences(), repoContext.getRepoSettings(), session),
      null,
      new BranchTreeProvider(true, false, stateSource, new GitFlowSettings(false, repoContext.getAppServices().getPreferences())),
      stateSource,
      new NodeOwner(this),
      s -> {
        // Reads fileTableController when called, so this callback relies on createControl having
        // run. Without exactly one selected node it returns without a prompt; otherwise the text s
        // is inserted into both the question and the detail.
        ModelNode activeNode = this.fileTableController.getSingleSelection();
        if (activeNode == null) {
          return;
        }
        String message = "Do you want to review " + s + " in the Log?";
        String detail = "You can see a detailed list of " + s + " in the Log's Branches view and review changes in the Graph.";
        // The opener captures activeNode now, so it opens the node that was selected when the
        // prompt appeared, not one selected later.
        ConfirmDialog.show("sgBranchesOpenPullRequestsInLog", "Open Log", message, detail, "Open", repoContext.getAppServices().getPreferences(), dialogParent, new PullRequestOpener(this, repoContext, activeNode));
      }
    );

    // The same counter goes to the refresher and to detachedFetchTracker, and is built with two
    // names: the refresh lock name and the detached fetch label.
    ActiveCounter activeCounter = new ActiveCounter(this.repositoryWatcher, Arrays.asList(QueuedRefreshManager.LOCK_NAME, DetachedFetchTracker.label));
    // The refresher's name joins Refresh- to the project node id; for example, an id of p1 gives
    // Refresh-p1.
    this.repositoryRefresher = new RepositoryRefresher("Refresh-" + projectNode.getId(), activeCounter, this.repoLoader, repoContext.getAppContext(), repoContext.getServices().getProcessFactory(), ws.getRepository().repositoryOptions(), repoContext.getRepositoryStates(), dialogParent);

    this.columnFormat = new BusyCursors();
    this.columnFormat.setShell(projectNode.getShell());
    // Cursor 3 shows on the shell while the tab is busy, so the indicator must be made after
    // setShell has run.
    BusyIndicator column = this.columnFormat.createBusyIndicator(3, 200);
    // The queue reports to BusyIndicatorListener, which drives the busy indicator made above. It
    // listens to the status model until close flushes it and removes it, and isIdle is true
    // exactly when the queue is not busy.
    this.taskQueue = new TaskQueue(this.refreshScheduler, this.refreshScheduler, this.repoSettings);
    this.taskQueue.addListener(new BusyIndicatorListener(this, column));
    repoContext.getStatusModel().addListener(this.taskQueue);

    this.changesTab = new ChangesTab(repo.getCompareSettingsHolder().getCompareSettings(), repoContext.getRemoteRegistry(), repo.getDiffSettings(), this.tableModel, repoContext.getDistributedLicense(), this.repoLoader, this.taskQueue, this.repoSettings, repoContext.getSettings(), repoContext.getUsageStats(), dialogParent);

    this.itemList = new ItemListView(this, this.repositoryRefresher, repoContext);

    this.tableModel.add(new RepositoryDetailsUpdater(ws.getLogModel()));
    this.tableModel.add(repoContext.getEventStore());
    // fileStreams goes both to the view panel model and, in createControl, to RootManager.
    this.fileStreams = new FileStreamLoader(this, this.repositoryRefresher, repoContext.getAppContext(), repoContext.getFileMonitor(), ws.getRepository().repositoryOptions());
    this.viewPanelModel = new ViewPanelModel(this, fileStatusCache, this.repoSettings, this.repositoryRefresher, this.taskQueue, repoContext.getViewSettings(), this, this.fileStreams, repo.getOperationListener());
    // detachedFetchTracker is built after viewPanelModel because it takes it as an argument;
    // register runs at the end of the constructor and unregister runs in close.
    this.detachedFetchTracker = new DetachedFetchTracker(repoContext.getDetachedFetchManager(), activeCounter, this.viewPanelModel, gitProject, dialogParent);

    // Schedules an INDEX change at the root for each repository selected in the controller. It
    // reads fileTableController at call time, and that field is null until createControl.
    Refreshable refreshable = () -> {
      for (RepoModel model : (Set<RepoModel>) this.fileTableController.getSelectedPaths()) {
        this.repositoryRefresher.scheduleRefresh(model, Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.INDEX)));
      }
    };

    // The window's jobs open client environments that may ask in the window (SSH host keys and
    // logins), as the log window's do; the loader's shared ones belong to background work.
    this.repoView = repoContext.createOperation(this.viewPanelModel, new ClientEnvironments(repoContext.getClientEnvironment(), false, dialogParent), refreshable, this.repoScanner, this.detachedFetchTracker, this.repoSettings, dialogParent);
    this.contextDelegate = new ContextDelegate(repoContext);
    this.actionBinder = new OutgoingCommitsView(this.itemList, repoContext.getSettings(), this.viewPanelModel, ws.getRepository().repositoryOptions(), this.contextDelegate, repoContext, new ColorSettings(projectNode.getShell().getDisplay()), repoContext.getRepoSettings(), repoContext.getAppServices().getPreferences(), this.columnFormat, dialogParent, this.nodeViewer);
    // Tells the outgoing commits view that its context changed whenever the modifyHistory
    // preference key fires; close removes it from the same settings store.
    this.historyListener = set -> this.actionBinder.contextChanged();
    ws.getSettingsStore().addListener("settings.preferences.modifyHistory", this.historyListener);
    CommitMessages messages = repoContext.getClientGlobals();
    // The callback performs the repositorySettings action of the toolbar context, which exists
    // only after open, and does nothing if that action is absent.
    this.commandHandler = new MessageCommitHandler(this.repoView, this.viewPanelModel, repo.repositoryOptions(), repoContext.getAppServices().getNotifier(), () -> {
      ActionBase action = this.toolbarContext.getContext().getAction(CommandIds.repositorySettings);
      if (action != null) {
        action.perform();
      }
    });
    // The controller is handed over as a supplier because fileTableController is still null here
    // and is only made in createControl.
    CommitViewServices commitServices = new CommitViewServices(this.repoView, this.viewPanelModel, repoContext.getAppServices(), () -> this.fileTableController);
    this.stateSource.setHosting(HostingServices.createProviders(repoContext, commitServices, this.repoView), this.repoLoader);
    this.historyPanel = new CommitView(messages, this.repoLoader, repoContext.getRepoSettings(), repoContext.getAppContext(), commitServices, commitServices, RepositoryIconProvider.INSTANCE, projectNode.getShell(), this.getGitProject());

    // The four state models go to Operations in the same order they went to StateSource; close
    // disposes Operations.
    List list = new ArrayList();
    list.add(changesModel);
    list.add(treeModel);
    list.add(branchesModel);
    list.add(stashesModel);
    this.operations = new Operations(list, this.stateSource, repoContext, this.nodeViewer, this.repoLoader, dialogParent);
    // This supplier yields null while fileTableController is not yet made, and the controller's
    // single selection after that.
    this.treeVisitor = new BranchesToolItems(this.operations, projectNode.getShell(), () -> this.fileTableController != null ? this.fileTableController.getSingleSelection() : null);
    this.statusObserver = StatusObserver.create(ws.getStatusModel(), repoContext.getMetrics(), this.viewPanelModel, repo.repositoryOptions(), repoContext.getPlugins());
    this.detachedFetchTracker.register();
    repoContext.getUsageStats().recordInvocation("window.wt");
  }

  @Override
  @NotNull
  public List getSelectedItems() {
    // Needs createControl to have made fileTable; the same holds for getKeys, select and
    // setSelection.
    return this.fileTable.getSelectedItems();
  }

  @Override
  @NotNull
  public CgGitExecutable getGitExecutable() {
    return this.repositoryContext.createExecutable(false, this.getGitProject());
  }

  @NotNull
  public DialogParent getGitProject() {
    return this.projectNode.getDialogParent();
  }

  @Override
  public boolean isIdle() {
    return !this.taskQueue.isBusy();
  }

  @Override
  @NotNull
  public Set getKeys() {
    return this.fileTable.getSelectedKeys();
  }

  @Override
  public void select(@NotNull Set set, boolean confirm, boolean reveal) {
    Set current = this.getKeys();
    // Revealing keys that are all selected already only adds them: no toggle, refresh or
    // confirmation takes place.
    if (reveal && current.containsAll(set)) {
      this.fileTable.addKeys(set);
    } else {
      boolean empty = current.isEmpty();
      // current is cut to its overlap with set. For example, current {a,b} and set {b,c} leave
      // {b}, which is non-empty and differs from set, so the output log is cleared; set {a,b} or
      // set {c} leaves the log alone.
      current.retainAll(set);
      if (current.size() > 0 && !current.equals(set)) {
        this.fileStatusCache.clear();
      }
      // toggle returns the keys it changed, and only those are offered to confirmRemoveMissing,
      // and only when confirm is true.
      Set changed = this.fileTable.toggle(set);
      this.fileTable.refresh();
      // A single key is added when the selection was empty or reveal was asked. For example, from
      // no selection, select({x}, false, false) toggles x, adds it, and resets the branches view.
      if ((empty || reveal) && set.size() == 1) {
        this.fileTable.addKeys(set);
      }
      if (empty) {
        this.nodeViewer.reset();
      }
      if (confirm && changed.size() > 0) {
        RepositoryFrame.confirmRemoveMissing(changed, this.getRepositoryContext().getStatusModel(), this.projectNode);
      }
    }
  }

  @Override
  public void setSelection(@NotNull Set set) {
    // Asking for exactly the current keys only re-activates the tab instead of replacing them.
    if (this.getKeys().equals(set)) {
      this.activate();
    } else {
      this.fileTable.replaceKeys(set);
    }
  }

  @Override
  @NotNull
  public Composite createControl(@NotNull Composite composite) {
    // The container is kept in control for getControl and setEnabled.
    Composite container = new Composite(composite, SWT.NO_BACKGROUND);
    this.control = container;
    // One focus tracker is shared by every pane, so its selected key names the focused pane for
    // the count update, the default button and the controller below.
    FocusGroupTracker tracker = new FocusGroupTracker();
    RemoteConfigView remoteView = this.getRepositoryContext().getRemoteConfig();
    this.changesLayout = new ChangesPanelLayout(container, remoteView.getLayout());
    this.changesLayout.configure(repositoryContext.getContext().getRemoteConfig().getGitPerspectives(), this.getGitProject());
    // Panels are added in this order: changes, branches, outgoing, output, directories, toolbar,
    // message.
    this.changesLayout.addPanel(this.changesTab.getPanel("changes", tracker));
    this.changesLayout.addPanel(this.nodeViewer.createPanel("branches", tracker));
    this.changesLayout.addPanel(this.actionBinder.getPanel("outgoing", tracker));
    this.changesLayout.addPanel(this.fileStatusCache.createPane("output", tracker));
    // RootManager is built before fileTable because the table takes it as an argument.
    this.workspaceTracker = new RootManager(this.tableModel, this.fileStreams, this.repositoryRefresher, this.repoView, this.detachedFetchTracker, this.taskQueue, this.projectNode, this.session, this.gitProject, this, this.operations, this.stateSource, this.itemList, this.detachedFetchTracker, this.repositoryContext, this.getGitProject());
    RecentStore logModel = this.getRepositoryContext().getLogModel();

    // The resolver's first function gives the tracking tree of a ModelNode's entry, and null for
    // other items or when there is no entry. Its third function casts the item to FileNode to look
    // up the branch name in that repository's ref store.
    SelectionResolver resolver = new SelectionResolver(
      ctx -> {
        if (!(ctx instanceof ModelNode)) {
          return null;
        }
        ModelEntry entry = ModelEntry.find((ModelNode) ctx);
        return entry != null ? entry.getTree() : null;
      },
      logModel,
      (ctx, refs) -> BranchNameResolver.findBranchName(refs, ((FileNode) ctx).getRepository().getRefStore())
    );
    // fileTable is assigned before the directories pane is added, since that pane's buildControl
    // registers with owner.fileTable and sets it up.
    this.fileTable = new RepositoryTreeTable(resolver, this.fileFilter, this.getRepositoryContext().getStatusModel(), this.workspaceTracker, logModel, true, this.repositoryContext.getContext().getRepositorySettings());
    this.changesLayout.addPanel(this.createDirectoriesPane(tracker));
    // toolbarBinder is itself added as a panel; open later binds it to the action context and
    // gives it its menu.
    this.toolbarBinder = new ToolbarBinder(this.fileTable, this.fileFilter, this.getRepositoryContext(), this.repositoryContext.getSettings(), tracker, this.changesTab);
    this.changesLayout.addPanel(this.toolbarBinder);
    // The files pane and the branches view show the selected repository again whenever a root was
    // refreshed; the branches view takes the tree's own selection, as on a click, since the files
    // pane's node is still null when a repository selected before its first refresh gets its entry.
    this.tableModel.addListener(new RootListenerAdapter<RepoModel>() {
      @Override
      public void onRootChanged(@NotNull RepoModel root, boolean rootsChanged) {
        ResourceManager.asyncExec(() -> {
          // The work runs later through asyncExec, when the container may already be disposed, so
          // the container is checked first.
          if (!container.isDisposed()) {
            RepositoryTab.this.toolbarBinder.setNode(RepositoryTab.this.toolbarBinder.getState());
            NodeViewerSelectionHandler.apply(RepositoryTab.this.nodeViewer, RepositoryTab.this.fileTable, () -> false);
          }
        });
      }
    });
    // The table is initialised and then given the status model's roots before the changes tab,
    // tree linker and selection handler are bound to it.
    this.fileTable.init();
    this.fileTable.setRoots(this.getRepositoryContext().getStatusModel());
    this.changesTab.bind(this.fileTable, this.repoLoader, this.contextDelegate, this.repositoryWatcher.getListeners(), this.columnFormat);
    TreeLinker.link(this.fileTable.getRoot(), logModel, this.getRepositoryContext().getStatusModel());
    NodeViewerSelectionHandler.apply(this.nodeViewer, this.fileTable, this.tableModel);
    this.changesLayout.addPanel(this.createMessagePane(tracker));
    // The controller joins the table, branches view and outgoing commits view under the shared
    // tracker; the scanner then reads its single selection through a method reference on each
    // call.
    this.fileTableController = new BranchPanelModel(this.fileTable, this.nodeViewer, this.actionBinder, tracker, this.repositoryContext.getUsageStats());
    this.repoScanner.setSelection(this.fileTableController::getSingleSelection);
    this.fileTableController.addListener(() -> {
      // For example, with the files pane focused, directories get 0 and files get the change
      // list's count; with any pane other than directories or files, both counts are 0.
      String s = tracker.getSelectedKey();
      // counts are only shown for the pane that currently has the focus
      this.repositoryWatcher.updateCounts("directories".equals(s) ? this.fileTableController.getDetailModel().getCount() : 0, "files".equals(s) ? this.fileTableController.getChangeList().getCount() : 0);
      ModelNode node = this.fileTableController.getSingleSelection();
      this.toolbarBinder.setNode(node);
      this.historyPanel.setRoot(node);
    });
    this.fileTableController.addListener(this.getRepositoryContext().getStatusModel());
    this.fileTable.setController(this.fileTableController);
    this.actionBinder.bind(this.fileTableController);
    this.fileTableController.registerListeners();
    this.historyPanel.setCommitState(this.fileTableController);
    // Preference changes reach SettingsHandler, which refreshes the selected repositories' index
    // only when the scan settings' state changes.
    this.settingsListener = createSettingsListener(this.repositoryRefresher, this.repositoryContext, this.fileTableController);
    // A hosting provider change clears the provider cache, then schedules a FULL root refresh of
    // every repository in the controller, not only the selected ones.
    this.hostingListener = set -> {
      ProviderCache.clearCache();
      for (RepoModel model : (List<RepoModel>) this.fileTableController.getChildren()) {
        this.repositoryRefresher.scheduleRefreshWithCallback(model, Collections.singletonList(new PathChange(RepoPath.ROOT, ChangeKind.FULL)), false, true, false, null);
      }
    };

    // Both listeners are removed in close.
    this.repositoryContext.getRepoSettings().addListener("settings.preferences", this.settingsListener);
    this.repositoryContext.getRepoSettings().addListener("settings.preferences.hostingProviders", this.hostingListener);
    this.layoutToolbar(this.changesLayout, this.session, this.gitProject, this.repositoryWatcher, container);
    return container;
  }

  @Override
  public void reload() {
    // Releases the layout and subscribes the changes tab and file table to their preference keys;
    // close removes both.
    this.changesLayout.release();
    this.repositoryContext.getRepoSettings().addListener("settings.preferences.textcomponents", this.changesTab);
    this.repositoryContext.getRepoSettings().addListener("settings.preferences.fileTableBackground", this.fileTable);
  }

  @Override
  public void open(Shell shell, ActionBase menuAction, ToolMenuPopulator populator) {
    MenuFactory menuFactory = this.repositoryContext.getFactory().getMenuFactory();
    // One comparison controller serves both the toolbar context and the conflict handler made at
    // the end of open.
    ComparisonController comparison = new ComparisonController(this.contextDelegate.getCompareHandler(), this.getRepositoryContext().getRepository().repositoryOptions().getCompareOption(), this.repositoryContext.getSettings().getDiffSettings(), this.getGitProject(), this.viewPanelModel, this.repoLoader, this.repoSettings);
    this.toolbarContext = new ToolbarContext(this.repoView, this, this.fileTableController, menuFactory.getContext(), this.repositoryContext, this.projectNode.getTree(), this.repositoryRefresher, this.modelLookup, this.fileStatusCache, this.fileTable, this.changesTab, this.contextDelegate, comparison, this.detachedFetchTracker, this.changesLayout, menuAction, this.actionBinder, this.nodeViewer, this.fileFilter.getFilterState(), this.commandHandler, this.flowConfig, this.taskQueue, populator, this.toolbarBinder);
    // getSettings reads toolbarContext, so this call must follow its assignment above.
    ActionContext context = this.getSettings();
    // directoriesPanel comes from the directories pane's createControl, so that pane's control
    // must exist before open.
    this.directoriesPanel.setContent(RepositoryMenu.create(context, this.projectNode.getTree()));
    this.changesTab.addContextMenu(menuFactory.createPanelHandler(context));
    this.fileStatusCache.bind(menuFactory.getToolbar(), context);
    this.toolbarBinder.bind(context);
    this.nodeViewer.applyToView((ItemVisitor) menu -> {
      menu.visit(this.treeVisitor);
      this.nodeViewer.fill(menu);
    });
    this.fileTableController.refresh();
    this.toolbar = this.getRepositoryContext().getWorkspace().getGitProjectToolBar().getToolbar();
    ToolConfig tools = this.getRepositoryContext().getBranchModel();
    // The Tools menu follows the tools saved in Preferences; close removes the listener.
    this.toolsListener = set -> populator.refresh();
    this.repositoryContext.getRepoSettings().addListener("settings.preferences.tools", this.toolsListener);
    // The actions have the key strokes of the preferences, also when they are changed there.
    CommandRegistry keyStrokes = this.repositoryContext.getContextProvider().getStatusProvider();
    // Key strokes are applied once now and again on each accelerators change through keysListener.
    this.toolbarContext.refreshKeyBindings(keyStrokes);
    this.keysListener = set -> this.toolbarContext.refreshKeyBindings(keyStrokes);
    this.repositoryContext.getRepoSettings().addListener("settings.preferences.accelerators", this.keysListener);
    // The files pane gets the working tree files' menu of the first commit.
    this.toolbarBinder.setMenu(new LfsMenu(context, tools, this));
    this.fileTable.addListener(new RepositoryContextMenu(this.toolbarContext.getMenuRoot(), tools, false, this, this.fileTableController, this.repositoryContext.getDialogs(), this.getGitProject()), this.toolbarContext.getItems(tools, this));
    ActionContext context1 = this.toolbarContext.getMenuContext();
    ReviewAnnotator annotator = new ReviewAnnotator(this.repoView, this.repositoryContext);
    this.nodeViewer.setContext(new ResultsListener(this, true, true, this.fileTableController, tools, this.repoView, this.repositoryContext.getEventLog(), annotator), context1);
    // The supplier asks the controller for its tree state each time it is called, not once here.
    Supplier supplier = () -> this.fileTableController.getTreeState(true);
    this.nodeViewer.scheduleSelectionAction(CommandIds.stashApply, CommandIds.checkout, context1, supplier);
    this.nodeViewer.scheduleTriAction(CommandIds.stashDrop, CommandIds.remoteDelete, CommandIds.branchDelete, context1, supplier);
    this.nodeViewer.addAllItems(menuFactory.collectMainActions(context1));
    ActionContext context2 = this.toolbarContext.getFileContext();
    this.actionBinder.addActions(menuFactory.createDropHandler(context2));
    this.actionBinder.addActions(menuFactory.collectFileActions(context2));
    this.actionBinder.addActions(context2);

    // For each repository action id, the menu root's action is removed from the file table before
    // repositoryOpen becomes its default action.
    for (Action commandId : (Set<Action>) MenuFactory.getRepositoryActionIds()) {
      this.fileTable.removeAction(this.toolbarContext.getMenuRoot().getAction(commandId));
    }

    this.fileTable.setDefaultAction(this.toolbarContext.getMenuRoot().getAction(CommandIds.repositoryOpen));
    ConflictHandler conflicts = new ConflictHandler(this.fileTableController, this.contextDelegate.getConflictSolveHandler(), this.contextDelegate.getToolLauncher(), comparison, this.repoView);
    // Opening in the file table goes through ConflictOrOpenAction, which receives the conflict
    // handler built on the controller and the conflict-solve handler.
    this.fileTable.addListener(new ConflictOrOpenAction(this, conflicts));
  }

  @Override
  public void close() {
    // close expects both createControl and open to have run: it disposes toolbarContext first,
    // then removes every preference subscription those methods and reload added.
    this.toolbarContext.dispose();
    this.statusObserver.stop();
    this.repositoryContext.getRepoSettings().removeListener(this.fileTable);
    this.repositoryContext.getRepoSettings().removeListener(this.changesTab);
    this.repositoryContext.getRepoSettings().removeListener(this.settingsListener);
    this.repositoryContext.getRepoSettings().removeListener(this.hostingListener);
    this.repositoryContext.getRepoSettings().removeListener(this.toolsListener);
    this.repositoryContext.getRepoSettings().removeListener(this.keysListener);
    this.getRepositoryContext().getSettingsStore().removeListener(this.historyListener);
    this.operations.dispose();
    this.fileTableController.removeListener(this.getRepositoryContext().getStatusModel());
    this.detachedFetchTracker.unregister();
    // activate still uses fileTable and changesLayout, so it runs before the table is disposed.
    this.activate();
    this.fileTable.dispose();
    // The queue is flushed before it stops listening to the status model.
    this.taskQueue.flush();
    this.repositoryContext.getStatusModel().removeListener(this.taskQueue);
    this.repoScanner.getScanJob().dispose();
    this.changesTab.dispose();
    this.fileStatusCache.dispose();
    this.historyPanel.removeListener();
    this.gitProject.release();
    this.repositoryWatcher.dispose();
  }

  @Override
  public DisplayState getContext() {
    // ACTIVE needs at least one selected key and an idle task queue; for example, keys {a} with a
    // running task give INACTIVE.
    return !this.getKeys().isEmpty() && this.isIdle() ? DisplayState.ACTIVE : DisplayState.INACTIVE;
  }

  @Override
  public void confirmClose(boolean force) {
    // Only the open repositories still listed are kept to reopen: one removed meanwhile, e.g. in
    // another window, has left the list.
    Set open = this.getKeys();
    open.retainAll(this.getRepositoryContext().getStatusModel().getRepositories());
    // The busy flag is the negation of isIdle, and the callback lets the frame set the project
    // node's expansion.
    RepositoryFrame.confirmClose(open, !this.isIdle(), containsOpenPullRequest(this.fileTable.getSelectedPaths()), force, this.getRepositoryContext().getStatusModel(), this.getRepositoryContext().getRemoteConfig().getState(), this.getGitProject(), expanded -> this.projectNode.setExpanded(expanded));
  }

  @Override
  public void activate() {
    // The layout is refreshed in every case. The selection is re-applied, the workspace tracker
    // shut down, the filter re-read, the branch tree refreshed and the output log cleared only
    // when keys are selected.
    this.changesLayout.refreshLayout();
    Set set = this.getKeys();
    if (!set.isEmpty()) {
      this.fileTable.replaceKeys(set);
      this.workspaceTracker.shutdown();
      this.fileFilter.getFilterState().updateFilter(this.getRepositoryContext().getRemoteConfig().getGitFileFilter());
      this.nodeViewer.refreshTree();
      this.fileStatusCache.clear();
    }
  }

  @Override
  public ActionContext getSettings() {
    // getSettings and getItems need open to have made toolbarContext, and getHost returns null
    // until then.
    return this.toolbarContext.getContext();
  }

  @Override
  public Collection getItems() {
    return this.toolbarContext.getItems();
  }

  @Override
  public Toolbar getHost() {
    return this.toolbar;
  }

  @Override
  @NotNull
  public ToolAction createToolAction(@NotNull FileOpenSpec item) {
    RemoteUrlToolAction toolAction = new RemoteUrlToolAction(item, this.repoView, this.contextDelegate.getToolLauncher(), this.fileTableController);
    toolAction.setKeyBinding(item.getKeystroke());
    toolAction.init();
    return toolAction;
  }

  @Override
  public RepositoryModel getModel() {
    return this.fileTableController;
  }

  /** The tab's container, made by createControl. */
  public Composite getControl() {
    return this.control;
  }

  /** The models of the open repositories; empty until createControl has made the table. */
  @Override
  @NotNull
  public List getModels() {
    return this.fileTable != null ? this.fileTable.getChildren() : Collections.emptyList();
  }

  /** Active while keys are selected and no task is running, as getContext tells the frame. */
  @Override
  public boolean isActive() {
    return this.getContext() == DisplayState.ACTIVE;
  }

  @Override
  public void setEnabled(boolean flag) {
    this.control.setEnabled(flag);
  }

  public ActionBase getOpenLogAction() {
    return this.projectNode.getWorkingDir();
  }

  public ActionBase getSettingsAction() {
    return this.projectNode.getRemoteDir();
  }

  public ActionBase getHelpAction() {
    return this.projectNode.getStashDir();
  }

  /** The files selected in the files pane, of the single selected repository. */
  @NotNull
  public List<CommitFileEntry> getSelectedFiles() {
    return this.toolbarBinder.getSelectedFiles();
  }

  public CloneContext getCloneContext() {
    return new RepositoryTabCloneContext(this);
  }

  final Supplier getSelectedBranches() {
    return () -> {
      // The supplier recomputes on each call: every selected branch node that passes the default
      // filter adds its name, and the set merges duplicates, so main selected in two repositories
      // gives one entry.
      BranchEntryFilter filter = ChangeFilterFactory.createDefault();
      List list = this.fileTable.getSelectedBranchNodes();
      Set set = new HashSet(list.size());
      for (BranchItem branch : (List<BranchItem>) list) {
        if (!filter.accepts(branch.getRepository(), branch.getPath(), branch.getKind())) continue;
        set.add(branch.getName());
      }
      return set;
    };
  }

  private FocusablePane createDirectoriesPane(FocusGroupTracker tracker) {
    return new DirectoriesTreeTab(this, "directories", "Repositories", tracker);
  }

  private FocusablePane createMessagePane(FocusGroupTracker tracker) {
    MessageHistoryTab messageTab = new MessageHistoryTab(this, "message", Messages.getTitle(), tracker);
    // The commit view's default button is enabled only while the tracker's selected key is
    // message, that is, while this pane has the focus.
    tracker.addListener(() -> this.historyPanel.setDefaultButtonEnabled("message".equals(tracker.getSelectedKey())));
    return messageTab;
  }

  @NotNull
  private WorkspaceServices getRepositoryContext() {
    return this.repositoryContext.getContext();
  }

  @Nullable
  private ModelEntry findEntry(@NotNull ModelItem ctx) {
    // The registry returns a pair of repository model and node, or null, and the entry is then
    // looked up on that model.
    ControlPair found = ModelRegistry.findEntry(ctx, this);
    if (found == null) {
      return null;
    }
    return ((RepoModel) found.first).getEntry((ModelNode) found.second);
  }

  private static SettingsListener createSettingsListener(RepositoryRefresher refresher, RepoContext repoContext, BranchPanelModel panel) {
    // The support module is the ScanSettings whose state the handler compares.
    SupportModule supportModule = repoContext.getSupportModule();
    return new SettingsHandler(supportModule, panel, refresher);
  }

  private static boolean containsOpenPullRequest(@NotNull Set set) {
    // Returns true at the first node whose current branch and upstream both pass
    // isRemoteOrBranch(true) and whose tracking state is tracking with 0 commits ahead. Any null
    // along the way skips that node, and an empty set gives false.
    for (ModelNode node : (Set<ModelNode>) set) {
      GitRef ref = node.getCurrentBranch();
      if (ref == null) continue;
      if (!ref.isRemoteOrBranch(true)) continue;
      ModelEntry entry = ModelEntry.find(node);
      if (entry == null) continue;
      TrackingState tracking = entry.getTree();
      if (tracking == null) continue;
      if (tracking.getUpstream() == null) continue;
      if (!tracking.getUpstream().isRemoteOrBranch(true)) continue;
      // tracked branch with nothing ahead of its upstream
      if (tracking.isTracking() && tracking.getAhead() == 0) {
        return true;
      }
    }
    return false;
  }

  /** A repository's config or ignore file changed: its whole tree is read again. */
  @Override
  public void configChanged(@NotNull java.nio.file.Path repositoryPath) {
    for (RepoModel model : (List<RepoModel>) this.fileTableController.getChildren()) {
      // Paths are compared with equals, so each model whose path matches gets a RECURSIVE refresh,
      // and none does when no path matches.
      if (model.getPath().equals(repositoryPath)) {
        this.repositoryRefresher.scheduleRefresh(model, Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.RECURSIVE)));
      }
    }
  }

  /** The rules of the directory's Git ignore file, null if it has none. */
  @Nullable
  @Override
  public Object get(@NotNull Object directory) {
    try {
      // Loads the .gitignore directly inside the directory as LOCAL rules at the root. The
      // argument must be a Path or the cast fails, and an unreadable file is logged and treated as
      // absent.
      return IgnoreDirectory.of(IgnoreRules.loadFile(((java.nio.file.Path) directory).resolve(".gitignore"), IgnoreSource.LOCAL, RepoPath.ROOT, null, false));
    } catch (java.io.IOException e) {
      log.warn("Cannot read the ignore file of " + directory + ": " + e.getMessage());
      return null;
    }
  }

  /** The roots of the selected repositories that have ignore rules. */
  @NotNull
  @Override
  public Collection keys() {
    final List<java.nio.file.Path> keys = new ArrayList<>();
    // get is called once per local node, so each node's ignore file is read here; the result lists
    // the paths of those nodes for which get returned rules.
    for (ModelNode node : (Set<ModelNode>) this.fileTableController.getLocalNodes()) {
      if (get(node.getPath()) != null) {
        keys.add(node.getPath());
      }
    }
    return keys;
  }
}
