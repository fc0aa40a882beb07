package norterex;

import com.miratra.norterex.RepoContext;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Log window: shows the repositories opened in it, one location per repository, with the
 * working tree changes of the selected one. Locations are loaded and refreshed on the window's
 * refresh queue; after a command the models it touched are refreshed from the changes collected
 * meanwhile (see {@link ModelSelector}).
 */
public class LogView2 extends RepositoryFrame implements CloneTargetWindow, ConfigTarget, ExtraActionSource {
    static final JdkLogger LOGTRACE = LoggerFactory.getLogger("norterex.log.trace");
    static final JdkLogger logCommandTrace = LoggerFactory.getLogger("norterex.log.command.trace");

    private static final String TEXT_SETTINGS_KEY = "settings.preferences.textcomponents";

    @NotNull
    private final RepoContext repoContext;
    final LocationRegistry locationRegistry = new LocationRegistry();
    final ModelChangeTracker changeTracker = new ModelChangeTracker();
    final TaskQueue refreshQueue;
    final OpenRepositories logActions;
    /** The commit log view of the selected location, when one is shown. */
    final AtomicReference<AbstractCommitLogView> treeModelHolder = new AtomicReference<>();
    final ChangesList changesView;
    /** The repository to open with its commit and startup mode, until its location opens. */
    @Nullable
    OpenRequest pendingOpen;

    private final StatusLine statusLine;
    private final Content content;
    private final ChangeEventListener settingsListener;
    @Nullable
    private LocationModel selectedModel;
    @Nullable
    private CommitId shownCommit;
    private boolean pending;
    /** The log of the selected repository, built in the log area; clones run in its session. */
    @Nullable
    private LogView3 lastLog;
    /** The repository actions of the window work on the repository list through these. */
    final StatusActions statusActions;
    @Nullable
    TreeViewer repositoryList;

    public LogView2(@NotNull RepoContext repoContext) {
        super(new WindowFrame(), "log", RepositoryViewKind.log);
        this.repoContext = repoContext;
        final Shell shell = getShell();
        shell.setText("Log");
        shell.setLayout(new GridLayout(1, false));

        statusLine = new StatusLine();
        refreshQueue = new TaskQueue(statusLine, statusLine, new StatusCache(this, getDialogParent()));
        logActions = new OpenRepositories(repoContext.getContext().getStatusModel());
        statusActions = new StatusActions(this, repoContext.getServices(), RepositoryViewKind.log);
        content = new Content(shell);
        changesView = content.changes;
        statusLine.create(shell);
        installWindowMenus();

        locationRegistry.addListener(new LocationListener(this));
        locationRegistry.addListener(new LocationEvents() {
            @Override
            public void onLocationOpened(@NotNull LocationItem item) {
            }

            @Override
            public void onLocationClosed(@NotNull LocationItem item) {
                onLocationRemoved(item);
            }
        });
        final ObjectChangeListener textSettingsListener = new RefreshOnChangeListener(this);
        settingsListener = changes -> textSettingsListener.notifyChanged(changes);
        repoContext.getRepoSettings().addListener(TEXT_SETTINGS_KEY, settingsListener);
        shell.addDisposeListener(event -> onDispose());
        // Closing stores the open repositories to reopen; a window busy with its refresh or its
        // log's tasks asks first.
        shell.addListener(SWT.Close, event -> {
            event.doit = false;
            final boolean busy = isBusy() || lastLog != null && lastLog.logContent.isBusy();
            confirmClose(getRepositories(), busy, false, false, repoContext.getContext().getStatusModel(),
                    repoContext.getContext().getRemoteConfig().getState(), getDialogParent(), this::setExpandedState);
        });
    }

    // ---- window ---------------------------------------------------------------------------

    @Override
    public void open() {
        final Shell shell = getShell();
        if (shell.isVisible()) {
            activate();
            return;
        }
        shell.setSize(1000, 700);
        shell.open();
    }

    public void setVisible(boolean visible) {
        if (visible) {
            open();
        } else {
            getShell().setVisible(false);
        }
    }

    @Override
    public boolean isBusy() {
        return refreshQueue.isBusy();
    }

    @Override
    public boolean isLocal() {
        return true;
    }

    @Override
    public boolean canClose() {
        return !refreshQueue.isBusy();
    }

    @Override
    public boolean isActive() {
        final Shell shell = getShell();
        return !shell.isDisposed() && shell.getDisplay().getActiveShell() == shell;
    }

    @NotNull
    @Override
    public ContentState getContentState() {
        return locationRegistry.isEmpty() ? ContentState.EMPTY : ContentState.READY;
    }

    @Override
    public ContentPanel createContent() {
        return content;
    }

    /**
     * Clones run in the session of the log shown while its window has a repository open; otherwise
     * (also once the log's repository was closed) in a session of the window's own.
     */
    @NotNull
    @Override
    public CloneContext getCloneContext() {
        if (lastLog != null && !locationRegistry.isEmpty()) {
            return lastLog.createCloneContext(this);
        }
        final DialogParent parent = getDialogParent();
        final OutputLog output = new OutputLog(repoContext.getContextProvider().getStatusProvider(), repoContext.getSettings());
        final StatusCache status = new StatusCache(this, parent);
        final LogRefreshJob queue = new LogRefreshJob(refreshQueue, repoContext.getClientEnvironment(), status, output, new ModelSelector(this));
        final RepoScanner chooser = new RepoScanner(new RepoLoader(repoContext, false, Collections.emptySet()), repoContext, repoContext.getExecutableFactory(),
                repoContext.getAppServices(), repoContext.asView(), repoContext.getRepoSettings(), repoContext.getSettings(), repoContext.getAppContext());
        final RepoView session = repoContext.createOperation(queue, new ClientEnvironments(repoContext.getClientEnvironment(), false, parent),
                this::refreshState, chooser, null, status, parent);
        return new LogCloneContext(session, output, queue, repoContext, this, null);
    }

    /**
     * The menus of the window while it shows no log: the repository jobs that need none (Clone, Add
     * or Create), New Window, Preferences, the Help items, the window's own and Exit. A log shown
     * installs its own.
     */
    private void installWindowMenus() {
        final DialogParent parent = getDialogParent();
        final MenuSetup menuSetup = repoContext.getMenuSetup();
        final ExecutionContext channel = menuSetup.getActions();
        final ResultSink actions = new ResultSink();
        final RepositoryModel selection = new RepositoryModel(repositoryList, repoContext.getUsageStats()) {
        };
        actions.register(CommandIds.repositoryClone, new RepositoryCloneAction(this, selection, repoContext.getTaskRunner()), channel);
        actions.register(CommandIds.repositoryAdd, new RepositoryAddAction(this, selection, repoContext.getCommandRegistry()), channel);
        actions.register(CommandIds.newWindow, repoContext.getNewWindowAction(), channel);
        RepositoryActionRegistrar.registerCoreActions(actions, channel, repoContext.getServices(), parent);
        actions.register(CommandIds.preferences, new ExecutableLauncherPage(repoContext.getServices().getCommandRegistry(), parent), channel);
        actions.register(AppWindow.closeCommand, createCloseAction(), channel);
        actions.register(AppWindow.maximizeCommand, createMaximizeAction(), channel);
        actions.register(AppWindow.minimizeCommand, createMinimizeAction(), channel);
        if (!UiPlatform.hasNativeMenu()) {
            actions.register(CommandIds.exit, new ExitAction(repoContext.getServices()), channel);
        }
        // Tools work on a repository's files: none applies without one.
        menuSetup.run(getShell(), actions, new ToolMenuPopulator(repoContext.getToolConfig()) {
            @Nullable
            @Override
            protected ToolAction createAction(@NotNull FileOpenSpec spec) {
                return null;
            }
        }, new ParamsFiller() {
            @Override
            public void fill(@NotNull MenuParams params) {
            }

            @NotNull
            @Override
            public String getKey() {
                return "log";
            }
        });
    }

    /** The Log window has no repository tree of its own. */
    @Override
    public RepositoryModel getRepositoryModel() {
        return null;
    }

    /** The logger the window traces the opening of locations with. */
    @NotNull
    public JdkLogger getLogTrace() {
        return LOGTRACE;
    }

    /** While pending, the window waits for a location to show and ignores the selection. */
    public void setPending(boolean pending) {
        this.pending = pending;
        content.setEnabled(!pending);
        statusLine.showText(pending ? "Loading..." : null);
    }

    /**
     * Brings title and changes in line with the selected location; a selected model that took over
     * changes while it was not shown is refreshed.
     */
    public void refreshState() {
        ResourceManager.assertUiThread();
        updateTitle();
        final LocationModel model = selectedModel;
        if (model instanceof RepositoryLogModel && ((RepositoryLogModel) model).hasPendingChanges()) {
            final Set<PathChange> changes = ((RepositoryLogModel) model).takePendingChanges();
            refreshQueue.submit((progress, monitor) -> {
                model.refresh(changes, model.getWorkingTree(), monitor);
                return null;
            });
        }
        changesView.refresh();
    }

    // ---- repositories ------------------------------------------------------------------------

    /** Opens a location for the repository; its log then shows the commit and startup mode. */
    public void openRepository(@NotNull WorkingTreeLocation repository, @Nullable CommitId commitId,
                               @NotNull CommitHolder openMode) {
        ResourceManager.assertUiThread();
        if (containsRepository(repository)) {
            showRepository(repository, openMode);
            return;
        }
        pendingOpen = new OpenRequest(repository, commitId, openMode);
        openLocation(repository);
    }

    /** Selects the location of the open repository and applies the startup mode to it; with none, its log is shown at no commit. */
    public void showRepository(@NotNull WorkingTreeLocation repository, @NotNull CommitHolder openMode) {
        ResourceManager.assertUiThread();
        final LocationItem location = locationRegistry.find(repository);
        if (location == null) {
            openRepository(repository, null, openMode);
            return;
        }
        content.select(location);
        if (openMode != CommitHolder.EMPTY) {
            refreshQueue.submit(createLocationTask(location, repository, null, openMode, true));
        } else if (lastLog != null && lastLog.target != CommitHolder.EMPTY) {
            // The repository's own log, in place of its log at a commit.
            closeLog();
            shownCommit = null;
            openLog(repository.getPath(), openMode);
        }
        activate();
    }

    public boolean containsRepository(@NotNull WorkingTreeLocation repository) {
        return locationRegistry.find(repository) != null;
    }

    @NotNull
    @Override
    public Set getRepositories() {
        return repositoriesOf(locationRegistry.getLocations());
    }

    @NotNull
    @Override
    public Set getSelectedRepositories() {
        final LocationItem location = content.getSelectedLocation();
        return location != null ? repositoriesOf(Collections.singleton(location)) : Collections.emptySet();
    }

    @Override
    public void addRepositories(@NotNull Set repositories, boolean select, boolean activate) {
        ResourceManager.assertUiThread();
        LocationItem last = null;
        for (Object repository : repositories) {
            final WorkingTreeLocation info = WorkingTreeLocation.of(new ClientConfig(((StoredRepository) repository).getPath()));
            LocationItem location = locationRegistry.find(info);
            if (location == null) {
                location = openLocation(info);
            }
            last = location;
        }
        if (select && last != null) {
            content.select(last);
        }
        if (activate) {
            activate();
        }
    }

    @Override
    public void closeRepositories(@NotNull Set repositories, boolean force, boolean exit) {
        ResourceManager.assertUiThread();
        final LogView3 log = lastLog;
        boolean logClosed = false;
        for (LocationItem location : locationsOf(repositories)) {
            logClosed |= log != null && log.getSource().getRepository().getPath().equals(location.getRepoItem().getRepositoryPath());
            locationRegistry.close(location);
        }
        // The log of a closed repository gives way to another open one's; with none left it is
        // closed after the current event.
        final Object[] remaining = locationRegistry.getLocations().toArray();
        if (logClosed && remaining.length > 0) {
            content.select((LocationItem) remaining[0]);
        } else if (logClosed) {
            getShell().getDisplay().asyncExec(() -> {
                if (lastLog == log && !getShell().isDisposed()) {
                    closeLog();
                }
            });
        } else if (content.getSelectedLocation() != null) {
            content.select(content.getSelectedLocation());
        }
    }

    @Override
    public void removeRepositories(@NotNull Set repositories) {
        closeRepositories(repositories, true, false);
    }

    // ---- refresh -----------------------------------------------------------------------------

    /**
     * The job that loads the models of the location and, on the UI thread, shows them; the
     * commit, or else the commit of the startup mode, is shown in the title. With keepSelection
     * the location keeps the selection it has.
     */
    @NotNull
    Job createLocationTask(@NotNull LocationItem location, @NotNull WorkingTreeLocation repository,
                           @Nullable CommitId commitId, @NotNull CommitHolder startupMode, boolean keepSelection) {
        return (progress, monitor) -> {
            LOGTRACE.trace("Loading location " + location.getPath() + " for " + repository);
            final List<LocationModel> models = new ArrayList<>();
            final List<WorkingTree> trees = new ArrayList<>();
            final CommitId target;
            try {
                for (Object model : location.getModels()) {
                    final LocationModel locationModel = (LocationModel) model;
                    progress.setText("Scanning " + locationModel.getRepository().getPath());
                    models.add(locationModel);
                    trees.add(StatusWorkingTree.scan(locationModel.getRepository().getPath(),
                            Collections.singleton(PathChange.ROOT), repoContext.getContext().getRepository().getUiSettings(), monitor));
                }
                target = commitId != null ? commitId : resolve(repository.getPath(), startupMode);
            } catch (OperationFailedException e) {
                return parent -> ErrorDialogs.show(e, false, parent);
            }
            return parent -> {
                for (int i = 0; i < models.size(); i++) {
                    final ModelListener listener = models.get(i).getListener();
                    listener.onModelChanged(listener.getModel(), trees.get(i));
                }
                // The log is opened once, with the commit selected; selecting the location then keeps it.
                if (target != null) {
                    openLog(repository.getPath(), new CommitHolder(new CommitIdView(target), null, null));
                }
                if (!keepSelection || content.getSelectedLocation() == null) {
                    content.select(location);
                }
                if (target != null) {
                    shownCommit = target;
                }
                setPending(false);
                refreshState();
            };
        };
    }

    boolean isCurrentSelection(@NotNull LocationModel model) {
        return model == selectedModel;
    }

    /** Refreshes the whole model after its commits changed, then tells the callback. */
    void refreshModel(@NotNull LocationModel model, @NotNull Set wtPaths, @NotNull GraphUpdateMode mode,
                      @Nullable RefreshOperation callback, @NotNull ProgressDisplay options,
                      @NotNull ProgressMonitor monitor) throws OperationFailedException {
        logCommandTrace.trace(() -> "  refreshing " + model + " (" + mode + ", wtPaths=" + wtPaths + ")");
        options.setText("Refreshing " + model.getRepository().getPath());
        final ModelListener listener = model.getListener();
        final WorkingTree before = model.getWorkingTree();
        final StatusWorkingTree after;
        if (mode.isClearing() || !(before instanceof StatusWorkingTree)) {
            after = StatusWorkingTree.scan(model.getRepository().getPath(), Collections.singleton(PathChange.ROOT), repoContext.getContext().getRepository().getUiSettings(), monitor);
        } else {
            // Changed commits change what the index and HEAD hold, so the whole tree is rescanned.
            after = ((StatusWorkingTree) before).rescan(Collections.singleton(PathChange.ROOT), monitor);
        }
        listener.onModelChanged(before, after);
        if (callback != null) {
            callback.onRefreshed();
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    @NotNull
    private LocationItem openLocation(@NotNull WorkingTreeLocation repository) {
        WorkingTreeLocation top = repository;
        while (top.getParent() != null) {
            top = top.getParent();
        }
        final RepositoryLocationItem location = new RepositoryLocationItem(repository, top);
        location.addModel(new RepositoryLogModel(repository, this::onModelChanged));
        content.add(location);
        locationRegistry.open(location);
        ((RepositoryList) repositoryList).update();
        return location;
    }

    /**
     * Shows the log of the repository in the log area of the window, in place of the one shown:
     * the graph of its commits, its branches, the details and files of the selected commits, and
     * the menus and tool bar of the log actions. The commit of the startup mode is revealed there.
     */
    private void openLog(@NotNull Path root, @NotNull CommitHolder startupMode) {
        if (lastLog != null) {
            if (lastLog.getSource().getRepository().getPath().equals(root) && startupMode == CommitHolder.EMPTY) {
                return;
            }
            closeLog();
        }
        final LogView3 log = new LogView3(DataSourceImpl.create(root, RepoPath.ROOT), startupMode,
                FileModeInfo.NONE, repoContext, this);
        lastLog = log;
        log.initialize();
        log.onShown(getShell());
        content.logArea.layout(true, true);
        log.reloadLog();
    }

    /** Log > Set Anchor Commit: the log is shown again, opened for the selected commit. */
    @NotNull
    ActionBase createAnchorAction(@NotNull LogWindowSelectionModel selection) {
        return new AbstractCommitAction(selection) {
            @Override
            protected boolean isAcceptable(@NotNull GenericNode node) {
                return lastLog != null && anchorOf((LogWindowSelectionModel) node) != null;
            }

            @Override
            protected void processEntry(@NotNull Object node) {
                final CommitId commitId = anchorOf((LogWindowSelectionModel) node);
                if (lastLog != null && commitId != null) {
                    openLog(lastLog.getSource().getRepository().getPath(), new CommitHolder(new CommitIdView(commitId), null, null));
                }
            }
        };
    }

    /** The one selected commit, null for none or several. */
    @Nullable
    private static CommitId anchorOf(@NotNull LogWindowSelectionModel selection) {
        final List commits = selection.getSelectedCommits(false);
        return commits.size() == 1 ? ((LogGraphCommit) commits.get(0)).getCommitId() : null;
    }

    private void closeLog() {
        final LogView3 log = lastLog;
        lastLog = null;
        if (log != null) {
            log.closeHosted();
            for (Control child : content.logArea.getChildren()) {
                child.dispose();
            }
            // The working tree list leaves the closed log's focus tracking.
            for (int type : new int[] {SWT.FocusIn, SWT.FocusOut}) {
                for (Listener listener : changesView.table.getListeners(type)) {
                    changesView.table.removeListener(type, listener);
                }
            }
        }
    }

    /** Local > Commit: the commit dialog of the repository's changes. */
    @Override
    public void showCommit(@NotNull FileNode repository, @NotNull RepoView view, @NotNull ComparisonController comparison, @NotNull PushToRemoteHandler push) {
        new CommitFlow(view, push).openDialog(repository, view, comparison);
    }

    /** The log of the selected repository shown in the window, if any. */
    @Nullable
    LogView3 getShownLog() {
        return lastLog;
    }

    /** The composite the log of the selected repository is built in. */
    @NotNull
    Composite getLogArea() {
        return content.logArea;
    }

    /** The rules of the directory's Git ignore file, null if it has none. */
    @Nullable
    @Override
    public Object get(@NotNull Object directory) {
        try {
            return IgnoreDirectory.of(IgnoreRules.loadFile(((Path) directory).resolve(".gitignore"), IgnoreSource.LOCAL, RepoPath.ROOT, null, false));
        } catch (IOException e) {
            LOGTRACE.trace("Cannot read the ignore file of " + directory + ": " + e.getMessage());
            return null;
        }
    }

    /** The roots of the open repositories that have ignore rules. */
    @NotNull
    @Override
    public Collection keys() {
        final List<Path> keys = new ArrayList<>();
        for (Object location : locationRegistry.getLocations()) {
            final Path root = ((LocationItem) location).getRepoItem().getRepositoryPath();
            if (get(root) != null) {
                keys.add(root);
            }
        }
        return keys;
    }

    /** A repository's configuration was edited: its log is read again. */
    @Override
    public void configChanged(@NotNull Path repositoryPath) {
        if (lastLog != null && lastLog.getSource().getRepository().getPath().equals(repositoryPath)) {
            lastLog.reloadLog();
        }
    }

    /** The log shown read its repository again: the changes of the selected model are read again too, while the window is open. */
    void onLogReloaded() {
        final LocationModel model = selectedModel;
        if (model != null && !getShell().isDisposed()) {
            model.applyChanges(true, Collections.emptySet());
            refreshState();
        }
    }

    /** Called when a model got a new working tree, on whatever thread built it. */
    private void onModelChanged() {
        ResourceManager.runOnUi(() -> changesView.refresh(), changesView);
    }

    void onLocationRemoved(@NotNull LocationItem location) {
        for (Object model : location.getModels()) {
            final LocationModel locationModel = (LocationModel) model;
            changeTracker.untrack(locationModel.getKey());
            if (locationModel == selectedModel) {
                selectedModel = null;
            }
        }
        content.remove(location);
        ((RepositoryList) repositoryList).update();
        updateTitle();
        changesView.refresh();
    }

    void onModelSelected(@Nullable LocationModel model) {
        if (pending || model == selectedModel) {
            return;
        }
        selectedModel = model;
        shownCommit = null;
        refreshState();
        if (model != null) {
            openLog(model.getRepository().getPath(), CommitHolder.EMPTY);
        }
    }

    private void updateTitle() {
        final LocationModel model = selectedModel;
        // The log shown of the selected repository keeps the title it wrote, "... - Log for ...".
        if (model != null && lastLog != null && lastLog.getSource().getRepository().getPath().equals(model.getRepository().getPath())) {
            return;
        }
        final StringBuilder title = new StringBuilder();
        if (model != null) {
            title.append(PathFormatter.format(model.getRepository().getPath()));
            if (shownCommit != null) {
                title.append(" @").append(CommitIdFormat.shorten(shownCommit));
            }
            title.append(" - ");
        }
        title.append("Log - ");
        appendTitle(title);
        getShell().setText(title.toString());
    }

    @NotNull
    private Set repositoriesOf(@NotNull Set locations) {
        final RepositoryGrouping grouping = repoContext.getContext().getStatusModel();
        final Set<StoredRepository> repositories = new LinkedHashSet<>();
        for (Object location : locations) {
            final StoredRepository repository = grouping.findRepository(((LocationItem) location).getRepoItem().getRepositoryPath());
            if (repository != null) {
                repositories.add(repository);
            }
        }
        return repositories;
    }

    @NotNull
    private List<LocationItem> locationsOf(@NotNull Set repositories) {
        final Set<Path> paths = new HashSet<>();
        for (Object repository : repositories) {
            paths.add(((StoredRepository) repository).getPath());
        }
        final List<LocationItem> locations = new ArrayList<>();
        for (Object location : locationRegistry.getLocations()) {
            if (paths.contains(((LocationItem) location).getRepoItem().getRepositoryPath())) {
                locations.add((LocationItem) location);
            }
        }
        return locations;
    }

    /** The commit the startup mode names, resolved in the repository; null if it names none. */
    @Nullable
    private static CommitId resolve(@NotNull Path root, @NotNull CommitHolder startupMode) throws OperationFailedException {
        final GitRevision revision = startupMode.getCommit();
        if (revision == null) {
            return null;
        }
        try (Git git = Git.open(root.toFile())) {
            final ObjectId id = git.getRepository().resolve(revision.getFullName());
            return id != null ? ShaUtils.wrapObjectId(id) : null;
        } catch (IOException e) {
            throw new OperationFailedException(e.getMessage(), e);
        }
    }

    protected void onDispose() {
        closeLog();
        repoContext.getRepoSettings().removeListener(settingsListener);
        // The widgets are gone already: the locations are only released.
        for (Object location : locationRegistry.getLocations()) {
            logActions.onClose(((LocationItem) location).getRepoItem().getRepositoryPath());
            locationRegistry.remove((LocationItem) location);
        }
        changeTracker.dispose();
        refreshQueue.dispose();
    }

    // ---- parts of the window -------------------------------------------------------------------

    /**
     * The groups and repositories of the repository list; those open in the window are its open
     * nodes, whose data gives the repository's log while the window shows it loaded. A double click
     * opens a Git repository here, any other in a window of its kind.
     */
    private final class RepositoryList extends RepositoryTreeTable.Viewer {
        private final RepositoryTreeTable.Redraws redraws;

        RepositoryList(@NotNull RepositoryGrouping grouping, @NotNull RepositoryTreeTable.Redraws redraws) {
            super(new RepositoryNodeRenderer() {
                @Nullable
                @Override
                public EventHandler createView(@NotNull RepositoryTreeNode node, @NotNull CellContext context) {
                    return null;
                }

                @Override
                public void bindView(@NotNull RepositoryTreeNode node, @NotNull CellContext context, @NotNull Renderer renderer,
                                     @NotNull Map openNodes, boolean showTooltip) {
                    updateNode(node, renderer);
                }

                @Override
                public void updateNode(@NotNull RepositoryTreeNode node, @NotNull Renderer renderer) {
                    renderer.setBold(node.getGroup() != null || node.getData() != null);
                    renderer.append(node.getText());
                    renderer.setBold(false);
                }
            }, RepositoryTreeTable.REPOSITORY_ORDER, grouping, new NodeDataStore() {
                @NotNull
                @Override
                public Object obtainData(@NotNull Object key, @Nullable Object oldData) {
                    return oldData != null ? oldData : (RepositoryNodeData) () -> lastLog != null && lastLog.getCurrentRoot() != null
                            && lastLog.getSource().getRepository().getPath().equals(key) ? lastLog : null;
                }

                // The logs of the open repositories are loaded by their locations.
                @Override
                public void registerData(@NotNull Object data) {
                }

                @Override
                public void updateData(@NotNull Object data) {
                }

                @Override
                public void releaseData(@NotNull Object data) {
                }
            }, redraws, false, RepositoryViewKind.log);
            this.redraws = redraws;
        }

        void create(@NotNull Composite parent) {
            createControl(parent);
            selectWhere(new ActionBase() {
                @Override
                protected void execute() {
                    final Set repositories = new LinkedHashSet();
                    collectSelected(repositories, new HashSet());
                    // Git repositories open here; the others, as Open does, in a window of their kind.
                    final Set others = new LinkedHashSet();
                    for (Object repository : repositories) {
                        if (!((StoredRepository) repository).isGit()) {
                            others.add(repository);
                        }
                    }
                    repositories.removeAll(others);
                    if (!repositories.isEmpty()) {
                        addRepositories(repositories, true, true);
                    }
                    if (!others.isEmpty()) {
                        statusActions.refreshSet(others, false);
                    }
                }
            }, true);
            rootNode.update(repositoryManager);
            rebuild();
            // The context menu offers the repository actions of the log shown.
            final Menu menu = new Menu(getControl());
            final MenuSource[] shown = new MenuSource[1];
            menu.addListener(SWT.Show, event -> {
                if (shown[0] != null) {
                    shown[0].menuDisposed(menu);
                }
                for (MenuItem item : menu.getItems()) {
                    item.dispose();
                }
                shown[0] = lastLog != null ? lastLog.createRepositoryMenu() : null;
                if (shown[0] != null) {
                    shown[0].populate(menu, null);
                }
            });
            getControl().setMenu(menu);
        }

        /** Shows the repositories of the locations as the open ones. */
        void update() {
            rootNode.update(repositoryManager);
            openRepositories(getRepositories());
            redraws.fire();
        }
    }

    /** The window's own shell, which the frame is shown in. */
    private static final class WindowFrame implements FrameContext {
        private final Shell shell = new Shell(Display.getDefault(), SWT.SHELL_TRIM);

        @NotNull
        @Override
        public Shell getShell() {
            return shell;
        }

        @NotNull
        @Override
        public DialogParent getDialogParent() {
            return () -> shell.isDisposed() ? null : shell;
        }
    }

    /** Marks the repositories of the open locations as used by a log window. */
    static final class OpenRepositories {
        private final RepositoryGrouping grouping;

        OpenRepositories(@NotNull RepositoryGrouping grouping) {
            this.grouping = grouping;
        }

        void onOpen(@NotNull Path path) {
            final StoredRepository repository = grouping.findRepository(path);
            if (repository != null) {
                grouping.applyFilter(Collections.singleton(repository), RepositoryViewKind.log, true);
            }
        }

        void onClose(@NotNull Path path) {
            final StoredRepository repository = grouping.findRepository(path);
            if (repository != null && repository.isActiveIn(RepositoryViewKind.log)) {
                grouping.applyFilter(Collections.singleton(repository), RepositoryViewKind.log, false);
            }
        }
    }

    /** The locations and their models on the left, the changes of the selected model on the right. */
    private final class Content implements ContentPanel {
        private final SashForm sash;
        private final Tree tree;
        final ChangesList changes;
        final Composite logArea;

        Content(@NotNull Shell shell) {
            sash = new SashForm(shell, SWT.HORIZONTAL);
            sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            final SashForm left = new SashForm(sash, SWT.VERTICAL);
            final RepositoryList repositories = new RepositoryList(repoContext.getContext().getStatusModel(), new RepositoryTreeTable.Redraws());
            repositories.create(left);
            repositoryList = repositories;
            tree = new Tree(left, SWT.SINGLE | SWT.BORDER);
            changes = new ChangesList(left);
            logArea = new Composite(sash, SWT.NONE);
            sash.setWeights(new int[]{1, 3});
            tree.addListener(SWT.Selection, event -> onModelSelected(getSelectedModel()));
        }

        void add(@NotNull LocationItem location) {
            final TreeItem item = new TreeItem(tree, SWT.NONE);
            item.setText(PathFormatter.format(location.getPath()));
            item.setData(location);
            for (Object model : location.getModels()) {
                final TreeItem child = new TreeItem(item, SWT.NONE);
                child.setText(PathFormatter.format(((LocationModel) model).getRepository().getPath()));
                child.setData(model);
            }
            item.setExpanded(true);
        }

        void remove(@NotNull LocationItem location) {
            final TreeItem item = find(location);
            if (item != null) {
                item.dispose();
            }
        }

        void select(@NotNull LocationItem location) {
            final TreeItem item = find(location);
            if (item == null) {
                return;
            }
            final TreeItem[] children = item.getItems();
            tree.setSelection(children.length > 0 ? children[0] : item);
            // The repository list highlights the repository shown, which its actions act on.
            repositoryList.selectItems(repositoriesOf(Collections.singleton(location)));
            onModelSelected(getSelectedModel());
        }

        void setEnabled(boolean enabled) {
            tree.setEnabled(enabled);
        }

        @Nullable
        LocationItem getSelectedLocation() {
            final TreeItem[] selection = tree.getSelection();
            if (selection.length == 0) {
                return null;
            }
            final TreeItem item = selection[0].getParentItem() != null ? selection[0].getParentItem() : selection[0];
            return (LocationItem) item.getData();
        }

        @Nullable
        LocationModel getSelectedModel() {
            final TreeItem[] selection = tree.getSelection();
            if (selection.length == 0) {
                return null;
            }
            final Object data = selection[0].getData();
            if (data instanceof LocationModel) {
                return (LocationModel) data;
            }
            // A location stands for its first model.
            final TreeItem[] children = selection[0].getItems();
            return children.length > 0 ? (LocationModel) children[0].getData() : null;
        }

        @Nullable
        private TreeItem find(@NotNull LocationItem location) {
            for (TreeItem item : tree.getItems()) {
                if (item.getData() == location) {
                    return item;
                }
            }
            return null;
        }
    }

    /** The working tree changes of the selected model, by path. */
    final class ChangesList implements ViewBase {
        final Table table;

        ChangesList(@NotNull SashForm parent) {
            table = new Table(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
            table.setHeaderVisible(true);
            final TableColumn state = new TableColumn(table, SWT.LEFT);
            state.setText("State");
            state.setWidth(100);
            final TableColumn path = new TableColumn(table, SWT.LEFT);
            path.setText("Path");
            path.setWidth(500);
            // The rows select the working tree, and their files in it, in the files view of the log shown.
            table.addListener(SWT.Selection, event -> {
                final List<RepoPath> paths = new ArrayList<>();
                for (TableItem item : table.getSelection()) {
                    if (item.getData() instanceof RepoPath) {
                        paths.add((RepoPath) item.getData());
                    }
                }
                if (lastLog != null) {
                    lastLog.showWorkingTree(paths);
                }
            });
        }

        /** Shows the working tree of the selected model again. */
        void refresh() {
            if (table.isDisposed()) {
                return;
            }
            table.removeAll();
            final LocationModel model = selectedModel;
            if (model == null || !(model.getWorkingTree() instanceof StatusWorkingTree)) {
                return;
            }
            final StatusWorkingTree tree = (StatusWorkingTree) model.getWorkingTree();
            final Map<RepoPath, StatusWorkingTree.State> entries = tree.getEntries();
            new TableItem(table, SWT.NONE).setText(1, LogSource.getDisplayName(LogSource.WORKING_TREE, Kind.wt));
            for (Map.Entry<RepoPath, StatusWorkingTree.State> entry : entries.entrySet()) {
                final TableItem item = new TableItem(table, SWT.NONE);
                item.setText(0, entry.getValue().name().toLowerCase());
                final RepoPath renamedFrom = tree.getRenamedFrom(entry.getKey());
                item.setText(1, (renamedFrom != null ? PathFormatter.toDisplayString(renamedFrom) + " -> " : "") + PathFormatter.toDisplayString(entry.getKey()));
                item.setData(entry.getKey());
            }
        }

        @Override
        public boolean isDisposed() {
            return table.isDisposed();
        }
    }

    /** The progress of the refresh queue, shown below the content. */
    private static final class StatusLine implements ProgressDisplay, BusyIndicator {
        private Label label;
        private boolean busy;
        @Nullable
        private String text;

        void create(@NotNull Shell shell) {
            label = new Label(shell, SWT.NONE);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }

        void showText(@Nullable String text) {
            this.text = text;
            ResourceManager.runOnUi(() -> label.setText(text != null ? text : ""), label);
        }

        @Override
        public void setText(@Nullable String text) {
            showText(text);
        }

        @Override
        public void setProgress(long value, long maxValue) {
            if (maxValue > 0) {
                final String base = text != null ? text : "";
                ResourceManager.runOnUi(() -> label.setText(base + " (" + (100 * value / maxValue) + "%)"), label);
            }
        }

        @Override
        public synchronized boolean isBusy() {
            return busy;
        }

        @Override
        public synchronized void setBusy(boolean busy) {
            this.busy = busy;
            if (!busy) {
                showText(null);
            }
        }

        @Override
        public synchronized void reset() {
            busy = false;
            showText(null);
        }
    }
}
