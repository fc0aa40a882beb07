package norterex;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.q.gui.theme.ThemeManager;
import com.miratra.q.io.FileNames;
import com.miratra.q.io.PathUtils;
import com.miratra.norterex.ContextDelegate;
import com.miratra.norterex.HostingServices;
import com.miratra.norterex.RepoContext;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogView3
  extends AbstractWindow
  implements UsesCommitFields,
  LogGraphComponent,
  ExportCallback,
  RootProvider,
  TreeHost,
  EnablementCheck,
  OpenRepository
{
  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log");
  /**
   * Read once when the class loads, so changing the property only affects windows opened after a
   * restart. The default is false.
   */
  private static final boolean logOnlyHead = new @QPropDescB(key="log.onlyHead", def=false, desc="Set this system property to `true` if you are having performance- or memory-related problems when showing a /File/ or /Sub-Directory/ Log for a huge repository: by default, NorteRex will run the log for all branches and tags. This is necessary to e.g. properly assign branches\\/tags to the File or Sub-Directory commits. Also, by default, you will be able to toggle Log roots in the *Branches* view. When setting this option, NorteRex will only log the current HEAD commit and the *Branches* view will remain empty.") LogOnlyHeadProperty().getValue();
  /**
   * Guards nodeCache and nodeCacheLoader. They are written by the reloadLog result callback and
   * read through the getters.
   */
  private final Object lock = new Object();
  private final boolean multiBranch;
  private final FocusGroupTracker selection = new FocusGroupTracker();
  private final GitFlowSettings gitFlowSettings;
  final RevisionListPanel rootsCache;
  private final TaskQueue logLoader;
  final AbstractProgressTask loadingTextView;
  private final CommitGraphViewer nodeCacheHolder;
  final LogPresenter logPresenter;
  private final LogDetailsController branchesView;
  final ChangesHandler changesHandler;
  private final GitLogChangesView changesView;
  private final RepoContext context;
  private final TreeDetails treeDetails;
  private final LogRefreshJob taskQueue;
  private final StatusCache dispatcher;
  final GraphFilterController nodeCacheManager;
  private final Labels toolbarController;
  private final OutputLog outputView;
  private final SettingsListener settingsListener;
  private final MenuController menuController;
  private final NoticePlace gitLogCommand;
  private final ToolMenuPopulator toolsListener;
  private final BusyCursors pagination;
  private final ContextDelegate actionFactory;
  private final RepoView commitSelector;
  private final ClientEnvironments clientEnvironment;
  private final DataSource source;
  final CommitHolder target;
  private final FileModeInfo mode;
  private final ViewSettings settings;
  private final RewriteResultListener refreshHandler;
  private final PushedCommitsChecker statusHandler;
  // The hosting providers of the window and the refresh that reads their data.
  private final RepositoryRouter hosting;
  private final LogHostingRefresh hostingRefresh;
  /** The Log window this log was opened from; a clone from the log opens there. */
  @Nullable
  final LogView2 owner;
  /** The background SVN fetches of a log in a Log window; null for a log of its own. */
  @Nullable
  private final DetachedFetchTracker fetchTracker;
  final RefreshManager rootsHolder;
  private ReviewContext nodeCache;
  private BranchRootsModel nodeCacheLoader;
  RootTracker currentRoot;
  private TabsPanel tabs;
  /** The working tree of a log in a Log window, once scanned; null for a log of its own. */
  @Nullable
  private volatile WorkingTreeModel workingTree;
  LogWindowSelectionModel logContent;
  /** The Comments view of a log in a Log window, null otherwise. */
  @Nullable
  private CommentsTabController comments;
  /** The Debug Log of the log's loading, in a debug start only. */
  @Nullable
  private final MemoryStatLogger statLogger = MemoryStatLogger.ENABLED ? new MemoryStatLogger() : null;
  ActionRegistrar actions;
  ControlWrapper dialog;
  
  public LogView3(@NotNull DataSource source, @NotNull CommitHolder target, @NotNull FileModeInfo mode, @NotNull RepoContext context)
  {
    this(source, target, mode, context, null);
  }
  
  /** A log opened from the given Log window, whose actions are registered with the window known. */
  LogView3(@NotNull DataSource source, @NotNull CommitHolder target, @NotNull FileModeInfo mode, @NotNull RepoContext context, @Nullable LogView2 owner)
  {
    // A log opened from a Log window is built in that window, in its log area.
    super(context.getPreferences(), "log", owner != null ? owner.getLogArea() : null);
    this.owner = owner;
    this.source = source;
    this.target = target;
    this.mode = mode;
    settings = context.getViewSettings();
    rootsHolder = new RefreshManager(this, context.getAppContext(), context.getRepoStore(), context.getBackgroundExecutor());
    // True only for FILE or DIRECTORY mode with log.onlyHead set. For any other mode the property
    // has no effect here.
    multiBranch = ((mode == FileModeInfo.FILE) || (mode == FileModeInfo.DIRECTORY)) && logOnlyHead;
    // The working tree of a log in a Log window is shown in that window.
    treeDetails = new TreeDetails(context.getAppServices().getPreferences(), owner != null);
    this.context = context;
    
    outputView = new OutputLog(context.getContextProvider().getStatusProvider(), context.getSettings());
    gitLogCommand = context.getSession().register("git-log");
    
    rootsCache = new RevisionListPanel(context.getSettings().getDateFormat(), getShell());
    
    loadingTextView = new LogViewDelegate(this, rootsCache);
    
    pagination = new BusyCursors();
    pagination.attach(getShell());
    BusyIndicator busyIndicator = pagination.createBusyIndicator(3, 200);
    DialogParent dialogParent = getDialogParent();
    // The loader gets its own StatusCache, separate from the dispatcher created below.
    logLoader = new TaskQueue(loadingTextView, loadingTextView, new StatusCache(this, dialogParent));
    logLoader.addListener(new LoadingIndicatorListener(this, busyIndicator));
    // Registered for the window's lifetime. onDispose removes it after disposing the loader.
    context.getStatusModel().addListener(logLoader);
    
    dispatcher = new StatusCache(this, dialogParent);
    taskQueue = new LogRefreshJob(logLoader, context.getClientEnvironment(), dispatcher, outputView, new LogRootsSource(this));
    // A log in a Log window tracks the background fetches of its repository, as a project window does.
    fetchTracker = owner != null ? new DetachedFetchTracker(context.getDetachedFetchManager(), new ActiveCounter(rootsCache, Arrays.asList(QueuedRefreshManager.LOCK_NAME, DetachedFetchTracker.label)), taskQueue, gitLogCommand, dialogParent) : null;
    
    ViewRefresher repoSettings = context.getRepoSettings();
    clientEnvironment = new ClientEnvironments(context.getClientEnvironment(), false, dialogParent);
    RepoRequests requests = new RepoRequests(clientEnvironment, context, settings, context.getContextProvider().getStatusProvider(), context.getAsView(), repoSettings, context.getSettings(), context.getAppContext(), source.getRepository(), this, dispatcher);
    
    // Always passes true, so export schedules a refresh. export only uses the mode, so the path
    // set and the null path are ignored.
    Refreshable refresher = () -> export(true, Collections.singleton(PathChange.ROOT), GraphUpdateMode.RESET, null);
    commitSelector = context.createOperation(taskQueue, clientEnvironment, refresher, requests, fetchTracker, dispatcher, dialogParent);
    
    DisplayRef displayRef = new DisplayRef(getShell().getDisplay());
    nodeCacheManager = new GraphFilterController(this, mode, context, CommitFilters.DEFAULT, CommitFilterSource.DEFAULT, Filters.createDefault(), clientEnvironment, dispatcher, this, pagination, treeDetails, null, statLogger != null ? statLogger : ScopeHandles.NONE, displayRef, logLoader, dialogParent);
    toolbarController = new Labels(this, this, SummaryStore.create(), context.getOptions(), dispatcher, context.getAppContext(), context.getRepositoryContext(), false, CommitFilterSource.DEFAULT, context.getHooks(), context.getRepositoryManager(), getShell(), treeDetails, context.getTabsSettings());
    
    GraphController graphController = nodeCacheManager.getController();
    graphController.addContentListener(new LogWindowContentListener(this));
    
    nodeCacheHolder = nodeCacheManager.getGraphViewer();
    // Commits > Show Working Tree Permanently shows or hides the working tree row at once.
    treeDetails.setModeListener(nodeCacheHolder::rebuild);
    // After a command the graph's commits are loaded again from the repository, while the log is
    // shown.
    nodeCacheHolder.setReloader(() -> {
      if (!isDisposed() && !getShell().isDisposed()) {
        reloadLog();
      }
    });
    gitFlowSettings = new GitFlowSettings(true, context.getAppServices().getPreferences());
    logPresenter = LogPresenter.create(true, nodeCacheHolder, CommitFilters.DEFAULT, settings, requests, false, repoSettings);
    
    ListenerHub listenerHub = new ListenerHub();
    HandlerBinding.bind(listenerHub, logPresenter);
    CommitViewServices commandRunner = new CommitViewServices(commitSelector, taskQueue, context.getAppServices(), () -> logContent);
    hosting = HostingServices.createProviders(context, commandRunner, commitSelector);
    hostingRefresh = new LogHostingRefresh(hosting, new HostingServices(context, commandRunner), clientEnvironment, dialogParent, () -> getShell().isDisposed());
    // After a comment is added, replied to, edited or deleted, its providers read the data again.
    for (Object provider : hosting.getHandlers()) {
      ((AbstractPullRequestHosting) provider).setCommentMode(hostingRefresh);
    }
    
    branchesView = LogDetailsController.create(context.create(dispatcher), listenerHub, new BranchTreeProvider(true, false, hosting, gitFlowSettings), LogSelectionListener.NULL_LISTENER, new BranchesViewCallback(this, graphController), new KeyedValueStore(source.getRepository()));
    
    nodeCacheManager.setSelection(branchesView, null, logPresenter);
    branchesView.setHosting(hosting);
    // When a provider has read new data, the branches view is filled again.
    hosting.addListener(changed -> UiThread.execute(() -> branchesView.setSelection(source.getRepository(), null), this));
    graphController.addRowSelectionListener(event -> branchesView.updateFromGraph());
    
    changesHandler = new ChangesHandler(true, null, LogContext.DEFAULT, nodeCacheManager.getContextMenu(), context.getSettings().getRepoInfo(), context.getWindowSettings(), this, context.getOptions(), context.getAppContext(), dialogParent);
    
    changesView = new GitLogChangesView(commitSelector, context.getSession(), logLoader, dialogParent, context.getCompareSettings());
    
    actionFactory = new ContextDelegate(context);
    toolsListener = new LogToolMenuPopulator(this, context.getToolConfig());
    
    // actions is assigned in initViews, and this listener is only registered in onShown. Do not
    // register it any earlier, or actions may still be null.
    settingsListener = ((SettingsListener)keys ->
    {
      if (keys.contains("settings.preferences.accelerators")) {
        actions.refreshKeyBindings();
      }
      if (keys.contains("settings.log.toolbar.git")) {
        refreshToolbar();
      }
      if (keys.contains("settings.preferences.tools")) {
        toolsListener.refresh();
      }
      // Accounts changed in the Preferences: the repository's hosting provider is found again.
      if (keys.contains("settings.preferences.hostingProviders")) {
        reloadLog();
      }
    });
    menuController = new norterex.ContextDelegate(this);
    refreshHandler = new NoOpSelectionListener(dialogParent);
    statusHandler = new PushedCommitsChecker(dialogParent);
    
    initWindow();
    if (fetchTracker != null) {
      fetchTracker.track(source.getRepository());
      // Registered here and unregistered in onDispose.
      fetchTracker.register();
    }
    context.getUsageStats().recordInvocation("window.logFile");
  }
  
  @Override
  @Nullable
  public ReviewContext getNodeCache()
  {
    // Returns null until the first reloadLog result has been applied.
    synchronized (lock)
    {
      return nodeCache;
    }
  }
  
  @Override
  @Nullable
  public ReviewContext getNodeCacheFor(@NotNull RootedRepository paramRepository)
  {
    // The repository argument is ignored. This window holds a single cache and returns it for any
    // repository.
    synchronized (lock)
    {
      return nodeCache;
    }
  }
  
  @Override
  @Nullable
  public BranchRootsModel getLoadedNodeCache()
  {
    synchronized (lock)
    {
      return nodeCacheLoader;
    }
  }
  
  @Override
  @Nullable
  public BranchRootsModel getTreeState()
  {
    // The tree state of the graph host is the roots model loaded with the cache.
    return getLoadedNodeCache();
  }
  
  @Override
  @Nullable
  public ReviewContext lookupCommit(@NotNull RootedRepository repository)
  {
    return getNodeCacheFor(repository);
  }
  
  @Override
  @Nullable
  public WorkingTreeModel getCurrentModel()
  {
    return getRootFilter();
  }
  
  @Override
  @NotNull
  public WorkingTreeSnapshot getSnapshot()
  {
    return new WorkingTreeSnapshot(getCurrentModel());
  }
  
  @Override
  @Nullable
  public WorkingTreeModel getRootFilter()
  {
    // Null for a log of its own, which shows no working tree.
    return workingTree;
  }
  
  /**
   * Shows the working tree of the log in a Log window in the files view, as its Working Tree row
   * does, with the given paths selected there.
   */
  void showWorkingTree(@NotNull Collection paths)
  {
    if (owner == null) {
      return;
    }
    toolbarController.clearSelection();
    toolbarController.setSelection(new LogSourceKey(LogSource.WORKING_TREE, null), Collections.emptyList());
    // A path outside the folder picked in the directory tree is listed once its own folder is picked.
    Set listed = new HashSet();
    for (Object file : toolbarController.getFileList()) {
      listed.add(((LogFile)file).getPath());
    }
    paths.stream().filter(path -> !listed.contains(path)).findFirst().ifPresent(path -> toolbarController.filterBar.selectFolderOf((RepoPath)path));
    for (Object file : toolbarController.getFileList()) {
      if (paths.contains(((LogFile)file).getPath())) {
        toolbarController.selectFile((LogFile)file);
      }
    }
  }
  
  /** The working tree and index of the repository, scanned as the working tree settings ask. */
  @NotNull
  private WorkingTreeModel scanWorkingTree(@NotNull Path root) throws OperationFailedException
  {
    WorkingTreeLocation info = WorkingTreeLocation.of(new ClientConfig(root));
    ClientEnvironmentConfig environment = context.getClientEnvironment().createClientEnvironmentGlobals();
    LocalGitRepository repository = environment.getPool().open(root);
    try
    {
      repository.checkValid();
      FileNode node = FileNode.create(root, repository, repository.getIndexState(), new EnvironmentAdapter(environment), environment.getGitExecutable().getPath());
      // An SVN clone still to be completed has its other revisions fetched, as a project window's roots do.
      if (node.needsClone()) {
        fetchTracker.scheduleClone(node, RepoPath.ROOT);
      }
      RepoRefresher refresher = new RepoRefresher(info, treeDetails, new ModelLockManager(), () -> null, commitSelector.getScanSettings(), context.getClientEnvironment()::createClientEnvironmentGlobals, new RefreshWorkQueue()
      {
        @Override
        public void notifyChanged(@NotNull Object event)
        {
          logLoader.execute((Runnable)event);
        }
        
        @Override
        public void flush()
        {
        }
      });
      return refresher.refresh(node, repository, Collections.singleton(PathChange.ROOT), WorkingTreeModel.create(info, null), (scanned, counts) -> {}, ProgressMonitor.NONE);
    }
    catch (MissingCredentialsException e)
    {
      throw new OperationFailedException(e.getMessage(), e);
    }
    finally
    {
      repository.deregister();
    }
  }
  
  @Override
  @NotNull
  public TreeDetails getTreeDetails()
  {
    return treeDetails;
  }
  
  @Override
  public boolean isEnabled()
  {
    // A log in a Log window, which shows its working tree, has the expert actions; a log of its
    // own has not.
    return owner != null;
  }
  
  @Override
  @NotNull
  protected Control createContents(@NotNull Composite paramComposite)
  {
    Composite content = Widgets.createComposite(paramComposite);
    
    StateStore stateStore = context.getMetaStore().getStore();
    // Tab order follows the add calls below. The files view is created without being added as a
    // tab.
    tabs = new TabsPanel(true, content, stateStore);
    tabs.setup(context.getContextProvider().getStatusProvider(), getDialogParent());
    tabs.add(branchesView.createPanel("branches", selection));
    tabs.add(nodeCacheManager.createView(selection));
    tabs.add(changesHandler.createView(selection, tabs));
    tabs.add(toolbarController.createFileView(selection, context.getSettings()));
    tabs.add(outputView.createPane("output", selection));
    tabs.add(changesView.createView("changes", selection));
    changesView.createFilesView("files", selection);
    
    if (owner != null) {
      tabs.addOther("repositories", owner.repositoryList.getControl());
      selection.register(active -> {}, "repositories", Collections.singleton(owner.repositoryList.getControl()), Collections.emptySet());
      // The review comments of the shown repository, as its hosting provider read them.
      GraphController graph = nodeCacheManager.getController();
      comments = new CommentsTabController(FileTable.getStoredState("comments"), hosting, graph.getDisplaySettings(), null, graph, toolbarController, context.getActionSet(), getDialogParent());
      tabs.add(comments.createTab(selection));
      comments.registerListeners();
      // The comments shown are those of the selected commit's repository.
      graph.addSelectionListener((RowSelectionListener)comments::refreshAsync);
      changesView.setComments(comments);
      // The window's working tree list counts as the files view, which shows its selected files:
      // the file actions and the tools act on them.
      selection.register(active -> {}, "files", Collections.singleton(owner.changesView.table), Collections.emptySet());
    }
    if (statLogger != null) {
      tabs.add(statLogger.createPanel("debug-log", selection));
    }
    
    // Built after the views above, because it takes branchesView, changesView and
    // toolbarController.
    logContent = new LogWindowSelectionModel(this, this, selection, nodeCacheManager.getController(), branchesView, comments, changesView, toolbarController, context.getLogSettings(), owner != null ? owner.repositoryList : null, context.getUsageStats());
    GraphController graphController = nodeCacheManager.getController();
    
    changesHandler.attachGraph(graphController);
    graphController.addSelectionListener(() ->
    {
      updateSelection(graphController.getSelectedNodes());
    });
    
    changesView.connect(logContent, rootsCache, pagination, toolbarController);
    branchesView.clearFilter();
    // Initial loading starts only after the selection listener and changes view are wired.
    // Selection events from the load are then not lost.
    graphController.loadInitial();
    
    FormLayoutBuilder layoutBuilder = FormLayoutBuilder.create(content);
    layoutBuilder.setUp();
    if (UiPlatform.isMac()) {
      layoutBuilder.applyMacSpacing();
    }
    layoutBuilder.add(tabs.getControl(), layoutBuilder.top(), 0);
    layoutBuilder.addWithBorders(OutputPanels.create(gitLogCommand, context.getSession(), content), layoutBuilder.center(), 0, false, false, true, true);
    layoutBuilder.add(rootsCache.createControl(content), layoutBuilder.bottom(), 0);
    
    // After each selection change the status bar shows the number of files selected (no
    // directories).
    logContent.setUpdateCallback(() -> rootsCache.updateCounts(0, logContent.getLoadedCount()));
    return content;
  }
  
  @Override
  protected void attachListeners(@NotNull Shell paramShell)
  {
    // Uses actions from initViews, so initViews must have run before this.
    context.getAccelerators().install(actions.getActionMap(), toolsListener, this);
  }
  
  @Override
  protected Control createDialogArea(@NotNull Composite paramShell)
  {
    dialog = ControlWrapper.create(paramShell);
    return dialog.getControl();
  }
  
  @Override
  public void export(boolean paramBoolean, @NotNull Collection paramCollection, @NotNull GraphUpdateMode paramMode, @Nullable Path paramPath)
  {
    // A false flag does nothing. Only the mode is forwarded, and the collection and path are
    // ignored.
    if (paramBoolean) {
      taskQueue.schedule(new ForwardingAction(this, paramMode));
    }
  }
  
  /** The clone context of the log: its session and output, opening the clone in the given window. */
  @NotNull
  CloneContext createCloneContext(@NotNull LogView2 window) {
    return new LogCloneContext(commitSelector, outputView, taskQueue, context, window, fetchTracker);
  }

  /** The context menu of the Log window's repository list, over this log's actions. */
  @NotNull
  MenuSource createRepositoryMenu() {
    return new RepositoryContextMenu(actions.getPanelMap(), context.getToolConfig(), false, this::createAction, logContent,
        context.getContext().getStatusModel(), getDialogParent());
  }
  
  @Nullable
  public RepoRoot getCurrentRoot()
  {
    ReviewContext currentCache = nodeCacheManager.getGraphViewer().getCurrentContext();
    // Null while the graph has no content, e.g. before the first load finishes.
    if (currentCache == null) {
      return null;
    }
    return currentCache.getDiffContext().getRepoState();
  }
  
  /** As the open repository of the main window's repository list: the root of the log, once loaded. */
  @Override
  @NotNull
  public FileNode getRootNode()
  {
    return (FileNode)Assertions.requireNotNull(getCurrentRoot());
  }
  
  @Override
  public boolean isBusy()
  {
    return logContent.isBusy();
  }
  
  @Override
  @NotNull
  public DataSource getModel()
  {
    return source;
  }
  
  @Override
  protected void initViews(Shell paramShell)
  {
    ComparisonController actionHost = ComparisonControllerFactory.create(actionFactory.getCompareHandler(), context.getUiSettings().getCompareOption(), context.getSettings().getRepoInfo(), getDialogParent(), taskQueue, clientEnvironment, dispatcher);
    
    // A log in a Log window gets the review actions: its hosting providers' pull requests and comments.
    ReviewHost reviewHost = owner != null ? new LogReviewHost(context.getContext().getMainSettings(), getDialogParent(), () -> (FileNode)getCurrentRoot()) : null;
    PullRequestReviewProvider reviewProvider = reviewHost != null ? new PullRequestReviewProvider(reviewHost, new ReviewSessions(), this, commitSelector) : null;
    if (reviewProvider != null) {
      // Show Closed Pull Requests switches the review's flag; the hosting data is read again with it.
      hostingRefresh.setShowClosed(reviewProvider::isShowOutdated);
      reviewProvider.addItemListener(source -> hostingRefresh.synchronize());
    }
    
    // Needs logContent and tabs, which are only set in createContents.
    actions = new ActionRegistrar(this, logContent, owner != null ? owner : this, changesView, new LogFileOperations(logLoader, context, actionHost, rootsCache), nodeCacheManager, toolbarController, context, commitSelector, this, logPresenter, ActionDefaults.DEFAULT, outputView, tabs, menuController, branchesView, fetchTracker, hosting, reviewProvider, reviewHost != null ? hostingRefresh : null, reviewHost, context.getStatusLine(), actionHost, actionFactory, statusHandler, refreshHandler, logLoader, treeDetails, owner != null ? owner.statusActions : null, owner != null ? owner.repositoryList : null, owner, selection, toolsListener, owner);
    
    // Key bindings are set before menus and branch actions are built from the action map.
    actions.refreshKeyBindings();
    
    ToolActionFactory toolActionFactory = spec -> createAction(spec);
    bindActions();
    actions.initMenus();
    branchesView.addSelectionHandler(event -> branchesView.handleSelection(event));
    actions.registerHandler(changesView);
    actions.installMenuItems(outputView);
    if (statLogger != null) {
      actions.runTask(statLogger);
    }
    
    GraphController graphController = nodeCacheManager.getController();
    // File and directory logs use a different default action than full logs.
    graphController.setDefaultAction(actions.getActionMap().get(((mode != FileModeInfo.FILE) && (mode != FileModeInfo.DIRECTORY)) ? CommandIds.LOG_DEFAULT : CommandIds.FILE_LOG_DEFAULT));
    graphController.setContextMenu(actions.createPanel(logContent, null, actions.getActionMap(), commitSelector, context));
    // Commits dragged onto another commit of the graph offer its drop actions; moves run on the
    // window's operation host, local changes stashed as a squash does.
    CommitDropHandler dropHandler = new CommitDropHandler(new MoveAndSquashCommit(taskQueue, commitSelector.getStashes(), statusHandler, refreshHandler, getDialogParent()));
    graphController.setDropHandler((rows, target, upperHalf, point) -> {
      FileNode root = logContent.getRootNode(false);
      if (root != null) {
        dropHandler.showMenu(rows, (LogGraphCommit)target, upperHalf, root, commitSelector, graphController.getOwnerRoot(), point);
      }
    });
    
    // Throws if createContents has not run, since logContent would be null.
    logContent.addListener(context.getDialogs());
    toolbarController.bindModel(actions, context.getToolConfig(), commitSelector, logContent, actionFactory.getConflictSolveHandler(), context.getEnvironmentPrefs(), actionHost, toolActionFactory);
  }
  
  @Override
  protected void onShown(@NotNull Shell paramShell)
  {
    super.onShown(paramShell);
    // Listeners are added only once the window is shown. onDispose removes them.
    tabs.start();
    dialog.setContent(ToolbarBuilder.create(CommandIds.LOG_TOOLBAR, actions.getActionMap(), paramShell));
    refreshToolbar();
    // settingsListener is added for four keys but removed once in onDispose. The listener itself
    // filters on the changed keys.
    context.getRepoSettings().addListener("settings.preferences.accelerators", settingsListener);
    context.getRepoSettings().addListener("settings.log.toolbar.git", settingsListener);
    context.getRepoSettings().addListener("settings.preferences.textcomponents", changesView);
    context.getRepoSettings().addListener("settings.preferences.tools", settingsListener);
    context.getRepoSettings().addListener("settings.preferences.hostingProviders", settingsListener);
  }
  
  @Override
  protected void onDispose()
  {
    // Actions go first, so no action fires while the views below are disposed.
    actions.unregisterAll();
    
    stopTabs();
    
    context.getRepoSettings().removeListener(settingsListener);
    context.getRepoSettings().removeListener(changesView);
    nodeCacheManager.dispose();
    toolbarController.clear();
    changesView.dispose();
    outputView.dispose();
    logPresenter.closeAll();
    logContent.removeListener(context.getDialogs());
    // A reload of the selection still queued finds no status bar to count in.
    logContent.setUpdateCallback(null);
    
    super.onDispose();
    
    // The loader is disposed after super.onDispose, then detached from the status model it was
    // added to in the constructor.
    logLoader.dispose();
    context.getStatusModel().removeListener(logLoader);
    // Its repository's trees are watched no longer.
    rootsHolder.dispose();
    if (fetchTracker != null) {
      fetchTracker.unregister();
    }
    gitLogCommand.dispose();
  }
  
  @Override
  protected void stopTabs()
  {
    tabs.stop();
  }
  
  @NotNull
  private Display getShellDisplay()
  {
    return getShell().getDisplay();
  }
  
  @NotNull
  public DataSource getSource()
  {
    return source;
  }
  
  public void reloadLog()
  {
    RootedRepository repository = source.getRepository();
    RepoPath repoPath = source.getPath();
    GitRevision revision = target.getCommit();
    // For example, file "Foo.java" in repository "proj" gives "Foo.java [proj]". The title is set
    // now and replaced when loading finishes.
    final String title = repoPath.getName() + " [" + describePath(repository.getPath()) + "]";
    setTitle(title + " - Log for " + repoPath.getUnrootedPath() + (revision != null ? "@" + revision.describe() : ""));
    
    // The body runs on the loader. The returned callback publishes the result, and nothing is
    // published on failure. Keyed: a reload asked for while another still waits joins it.
    logLoader.enqueue(this, (scopeToken, progress) ->
    {
      try
      {
        long start = Clock.now();
        
        final CommitId commitId;
        final ReviewContext builtCache;
        final BranchRootsModel rootsModel;
        final Revelation revelation;
        // The scope spans both the client environment work and the build that follows.
        try (ScopeHandle scopeHandle = nodeCacheManager.getGraphViewer().beginScope(repository, scopeToken))
        {
          LogOptions logOptions;
          CommitId branchCommit;
          try (RepositoryClientEnvironment environment = clientEnvironment.createClientEnvironment(repository))
          {
            logOptions = new LogOptions(settings.getDisplayOptions(), false, null);
            // Null when no revision was requested. The branch tip may then be revealed instead.
            commitId = revision != null ? environment.getRepositoryHandle().resolveRevision(revision) : null;
            builtCache = ReviewContext.create(repository, multiBranch, mode, CommitFilters.DEFAULT, repoPath, commitId, false, environment, logOptions, NodeLoaders.DEFAULT, statLogger != null ? statLogger : ScopeHandles.NONE, progress);
            rootsModel = new BranchRootsModel(settings, false, CommitFilters.DEFAULT, gitFlowSettings);
            ActionItem branch = target.getBranch();
            DiffContext diffContext = builtCache.getDiffContext();
            CommitGraph commitGraph = rootsModel.buildGraph(diffContext);
            branchCommit = branch != null ? commitGraph.getCommit(branch) : null;
            // An explicit commit wins over the branch's commit. With neither, nothing is revealed.
            if (commitId != null) {
              revelation = new Revelation(commitId, branch, RevelationMode.SET);
            } else if (branchCommit != null) {
              revelation = new Revelation(branchCommit, branch, RevelationMode.SET);
            } else {
              revelation = null;
            }
            // Assigned inside the loader task, not under lock. It is read later by the result
            // callback and by the roots refresh classes.
            currentRoot = RootTracker.create(environment.getRepositoryHandle());
            
            rootsModel.initialize(diffContext, context.findQueue(repository), branch);
            hosting.acceptEvent(diffContext, environment.getRepositoryHandle(), false, true);
          }
          // The build runs after the environment is closed but still inside the scope.
          builtCache.prepare();
          // The branch's commit is passed as an extra root, so it is loaded even when not among
          // the model's roots.
          builtCache.build(clientEnvironment, new LogFilteredSource(this, rootsModel.getRoots(), true, Collections.emptySet(), rootsModel, branchCommit), logOptions, Processor.noop(), null, nodeCacheHolder.getFilter(), ProgressMonitor.NONE, LoadKind.INITIAL);
        }
        // A log in a Log window has its working tree scanned with it.
        final WorkingTreeModel scannedTree = owner != null ? scanWorkingTree(repository.getPath()) : null;
        long end = Clock.now();
        LOG.info("Initial building of Log for " + builtCache.getPath() + " took " + (end - start) + "ms (logOnlyHead=" + builtCache.isOnlyHead() + ")");
        
        // Stores the results under lock before updating the title, tree and toolbar.
        return finish ->
        {
          // A log closed meanwhile shows nothing.
          if (isDisposed() || getShell().isDisposed())
          {
            return;
          }
          DiffContext currentDiff = builtCache.getDiffContext();
          synchronized (lock)
          {
            nodeCache = builtCache;
            nodeCacheLoader = rootsModel;
          }
          workingTree = scannedTree;
          // The files view, and the changes of the Log window, show the repository as read now.
          toolbarController.refreshSelection();
          if (owner != null) {
            owner.onLogReloaded();
          }
          // The short commit id is appended only if a commit was requested and it differs from
          // HEAD. For example, "Foo.java [proj] - Log for src/Foo.java@" plus the short id.
          setTitle(title + " - Log for " + builtCache.getPath().getUnrootedPath() + ((commitId != null) && (!commitId.equals(currentDiff.getHeadCommit())) ? "@" + CommitIdFormat.shorten(commitId) : ""));
          
          nodeCacheManager.getController().setRoot(builtCache.getDiffContext().getRepository().getRootPath());
          logPresenter.setModel(builtCache, rootsModel);
          
          RepositoryRootSettings contextSettings = context.getRepositorySettings(repository);
          toolbarController.setLabelOptions(contextSettings.getLogSettings().getFileFilterSettings());
          nodeCacheManager.getGraphViewer().refresh();
          
          rootsHolder.setRoot(currentRoot);
          hostingRefresh.refreshFor(GraphProvider.create(currentDiff.getRepository(), currentDiff.getConfig().getRemotes()));
          toolsListener.refresh();
          
          // The requested commit is revealed when the log is first shown; read again, it keeps the
          // commit selected.
          if (revelation != null && nodeCacheManager.getController().getSelection() == null) {
            UiThread.schedule(() -> nodeCacheManager.getContextMenu().reveal(revelation), this);
          }
          TagGroupDetector.register(new DeferredRefresh(repository, taskQueue, clientEnvironment), TagGroupDetector.noopApplier());
        };
      }
      catch (OperationFailedException exception)
      {
        // On a Git failure only an error dialog is shown. nodeCache and nodeCacheLoader keep their
        // previous values.
        return finish -> ErrorDialogs.show(exception, false, finish);
      }
    });
  }
  
  public void reveal(Revelation paramRevelation)
  {
    UiThread.execute(() ->
    {
      nodeCacheManager.getContextMenu().reveal(paramRevelation);
    }, this);
  }
  
  ToolAction createAction(@NotNull FileOpenSpec spec)
  {
    return ToolActions.create(spec, commitSelector, context.getEnvironmentPrefs(), logContent);
  }
  
  private void bindActions()
  {
    MenuGroup menuGroup = actions.getBranchesMenuGroup();
    
    branchesView.setMenu(actions.createHandler(logContent, commitSelector), menuGroup);
    
    Supplier supplier = () -> branchesView.buildSelectionState(true, false);
    branchesView.scheduleSelectionAction(CommandIds.stashApply, CommandIds.checkout, menuGroup, supplier);
    branchesView.scheduleTriAction(CommandIds.stashDrop, CommandIds.remoteDelete, CommandIds.branchDelete, menuGroup, supplier);
    
    branchesView.addAllItems(actions.collectActions(menuGroup));
  }
  
  private void updateSelection(List paramList)
  {
    // One row shows that commit. Two rows show a pair. Anything else, or a pair that cannot be
    // handled, clears the changes and details.
    if ((paramList.size() == 1) && (selectSingle((LogGraphCommit)paramList.get(0)))) {
      return;
    }
    if ((paramList.size() == 2) && (selectPair(paramList))) {
      return;
    }
    clearSelection();
  }
  
  private boolean selectSingle(LogGraphCommit commit)
  {
    LogSourceKey key = nodeRefFor(commit);
    if ((key.getSource() instanceof CommitLogSource)) {
      changesHandler.showCommit(commit, false);
    } else {
      changesHandler.showCommit(null, false);
    }
    toolbarController.setSelection(key, RefLabels.of(LogGraphCommit.refsOf(commit)));
    return true;
  }
  
  private boolean selectPair(List paramList)
  {
    ReviewContext currentCache = getNodeCache();
    if (currentCache == null) {
      return false;
    }
    LogGraphCommit first = (LogGraphCommit)paramList.get(0);
    LogGraphCommit second = (LogGraphCommit)paramList.get(1);
    // The same row twice is treated as a single selection.
    if (first == second) {
      return selectSingle(first);
    }
    // The row with the smaller index is taken as "older". Its refs are used for the pair labels
    // below.
    LogGraphCommit older = first.getRow().getIndex() < second.getRow().getIndex() ? first : second;
    LogGraphCommit newer = first.getRow().getIndex() < second.getRow().getIndex() ? second : first;
    
    CommitId newerId = newer.getCommitId();
    CommitId olderId = older.getCommitId();
    // If either row has no commit id, returning false clears the selection.
    if ((newerId == null) || (olderId == null)) {
      return false;
    }
    Assertions.assertTrue(!Objects.equals(newerId, olderId));
    
    // No single commit is shown for a pair.
    changesHandler.showCommit(null, false);
    
    LogSourceKey firstKey = nodeRefFor(first);
    LogSourceKey secondKey = nodeRefFor(second);
    // Details are shown only if both keys have CommitLogSource sources. Otherwise the details pane is
    // left as it was.
    if ((firstKey.getSource() instanceof CommitLogSource) && (secondKey.getSource() instanceof CommitLogSource)) {
      // The labels are the older row's refs followed by the newer row's refs.
      toolbarController.setSelection(new LogSourceKey(firstKey.getSource(), (CommitLogSource)secondKey.getSource()), CollectionUtils.concat(new List[] { RefLabels.of(LogGraphCommit.refsOf(older)), RefLabels.of(LogGraphCommit.refsOf(newer)) }));
    }
    return true;
  }
  
  private void clearSelection()
  {
    changesHandler.showCommit(null, false);
    toolbarController.clearSelection();
  }
  
  @NotNull
  private String describePath(Path paramPath)
  {
    FileNames fileNames = FileNames.getInstance();
    Set rootPaths = context.getAsView().getRootPaths();
    StoredRepository entry = context.getDialogs().findRepository(paramPath);
    // A registered repository's name takes precedence over any path-derived name.
    if (entry != null)
    {
      return entry.getName();
    }
    String name = PathUtils.getName(paramPath);
    // another root with the same name: show the abbreviated full path instead
    for (Path otherPath : (Set<Path>)rootPaths) {
      if ((!otherPath.equals(paramPath)) && (Objects.equals(name, PathUtils.getName(otherPath)))) {
        return Assertions.requireNotNull(fileNames.abbreviate(PathUtils.getFullPath(paramPath)));
      }
    }
    return name;
  }
  
  private void refreshToolbar()
  {
    menuController.update();
    
    actions.getMenuSet().apply(dialog, actions.getActionMap());
  }
  
  @NotNull
  private static LogSourceKey nodeRefFor(LogGraphCommit commit)
  {
    // Working-tree rows map to WORKING_TREE. All other rows must carry a commit id, or
    // requireNotNull fails.
    if (commit.getWorkingTreeState() != null) {
      return new LogSourceKey(LogSource.WORKING_TREE, null);
    }
    LogSource logSource = LogSource.forRef(Assertions.requireNotNull(commit.getCommitId()));
    return new LogSourceKey(logSource, null);
  }
  
  @Override
  @Nullable
  public RootedRepository getRoot()
  {
    return getCurrentRoot();
  }
}
