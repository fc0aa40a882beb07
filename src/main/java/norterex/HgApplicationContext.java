package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.ApplicationSettings;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.RepoContext;

/**
 * What the application hands the Mercurial windows: the repositories are opened from one pool,
 * one holder per repository at a time, and the commands run the configured Mercurial executable
 * ("hg" on the PATH when none is configured). The log and blame windows of a repository get its
 * {@link #getHistoryContext history context}; the settings and services of the application they
 * use are those the Git windows use too. As the {@link AppContext} of the Mercurial project
 * windows it gives them the same settings, menus, tools and compares; the tag, diff, file,
 * commit, user, cache, rebase and hook models hold no state, so this object stands for them.
 */
public final class HgApplicationContext implements ContextFactory, HgSessions, AppContext, TagsModel, DiffModel, FilesModel,
                                                   CommitsModel, UsersModel, CacheModel, RebaseModel, HooksModel {
    @NotNull
    private final ApplicationSettings settings;
    @NotNull
    private final RepoContext gitContext;
    @NotNull
    private final BackgroundContext executor;
    @NotNull
    private final AppContext.Notices notices;
    @NotNull
    private final RepositoryPool pool;
    /** The repositories whose history the windows showed, in the order they were first shown. */
    private final Set<RootedRepository> repositories = new LinkedHashSet<>();
    /** Told when the state of a repository of the project windows changed. */
    private final ChangeNotifier statusNotifier = new ChangeNotifier();
    private final CommandRunner commandRunner = new CommandRunner();
    @NotNull
    private final BranchesModel branches;
    @NotNull
    private final TaskExecutor taskExecutor;
    @NotNull
    private final WindowPreferences preferences = new WindowPreferences();
    @NotNull
    private final WindowServices services;

    public HgApplicationContext(@NotNull ApplicationSettings settings, @NotNull RepoContext gitContext, @NotNull BackgroundContext executor,
                                @NotNull AppContext.Notices notices) {
        this.settings = settings;
        this.gitContext = gitContext;
        this.executor = executor;
        this.notices = notices;
        this.pool = new RepositoryPool(new HgProcessConnector(this::getHgExecutable, executor));
        this.branches = new BranchesModel(gitContext);
        this.services = new WindowServices();
        this.taskExecutor = new TaskExecutor(executor, services);
    }

    /** The Mercurial executable that is configured; null runs the "hg" found on the PATH. */
    @Nullable
    public Path getHgExecutable() {
        return settings.getMainSettings().getHgExecutable().getValue();
    }

    /** Runs the Mercurial commands of the repositories; problems are reported to the dialog parent. */
    @NotNull
    public HgCommandRunner getCommandRunner(@NotNull DialogParent dialogParent) {
        return new HgCommandRunner(pool, getHgExecutable(), dialogParent);
    }

    /** Opens the repository with the priority given as mode (lower numbers go first). */
    @NotNull
    @Override
    public RepositorySession open(@NotNull RootedRepository repository, int mode, @NotNull DialogParent languageChoice) {
        return new RepositorySession(repository, getCommandRunner(languageChoice), mode);
    }

    /**
     * A session of the repository the location lies in (the nearest directory upwards that holds
     * a ".hg" directory).
     */
    @NotNull
    @Override
    public RepositorySession open(@NotNull Path location, int priority, @NotNull DialogParent parent) {
        Path root = location.toAbsolutePath();
        while (root != null && !Files.isDirectory(root.resolve(".hg"))) {
            root = root.getParent();
        }
        return new RepositorySession(new FilePath(root != null ? root : location), getCommandRunner(parent), priority);
    }

    /** What the log and blame windows of the repository work with. */
    @NotNull
    public HistoryContext getHistoryContext(@NotNull RootedRepository repository) {
        synchronized (repositories) {
            repositories.add(repository);
        }
        return new HgHistoryContext(this, repository);
    }

    /** The repositories whose history was shown. */
    @NotNull
    public Set<RootedRepository> getRepositories() {
        synchronized (repositories) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(repositories));
        }
    }

    @NotNull
    public ApplicationSettings getApplicationSettings() {
        return settings;
    }

    /** The application's Git context, whose settings, menus and tools the Mercurial windows share. */
    @NotNull
    public RepoContext getGitContext() {
        return gitContext;
    }

    /** Runs the background work of the windows. */
    @NotNull
    public BackgroundContext getExecutor() {
        return executor;
    }

    /** The places where notices appear. */
    @NotNull
    public AppContext.Notices getNotices() {
        return notices;
    }

    /** The application's Git context hands on the application itself (its host). */
    @NotNull
    private NorteRexHost getHost() {
        return gitContext.getServices();
    }

    @NotNull
    private MainSettings getMainSettings() {
        return settings.getMainSettings();
    }

    // AppContext

    @NotNull
    @Override
    public HgRepositoryContext getRepositoryContext() {
        return services;
    }

    @NotNull
    @Override
    public RepositoryListener getRepositoryPool() {
        return pool;
    }

    /** Scans the working directory of a repository ("hg status --all"), e.g. when its tree is refreshed. */
    @NotNull
    @Override
    public ServiceOptions getLogService() {
        return (repository, listener) -> new HgStatusCommand(repository.getSession()).runAll(listener);
    }

    @NotNull
    @Override
    public ContextProvider getRepoCache() {
        return gitContext.getContextProvider();
    }

    @NotNull
    @Override
    public WindowContext getStore() {
        return gitContext.getProperties();
    }

    @NotNull
    @Override
    public FileAccess getRevisionCache() {
        return gitContext.getFileAccess();
    }

    @NotNull
    @Override
    public CommandRunner getDataSource() {
        return commandRunner;
    }

    /**
     * Forgets the given paths of the repository ("hg forget"); without paths, the file or directory
     * the source names. The command runs in the window's task queue.
     */
    @NotNull
    @Override
    public ForgetOperation getCommitContext() {
        return (source, paths, vcsType, taskQueue, idleHandler) -> taskQueue.schedule(() -> {
            final List<String> arguments = new ArrayList<>();
            if (paths != null) {
                for (Object path : paths) {
                    arguments.add(path instanceof RepoPath ? ((RepoPath) path).getUnrootedPath() : String.valueOf(path));
                }
            }
            else {
                arguments.add(source.getPath().getUnrootedPath());
            }
            try (RepositorySession session = open(source.getRoot(), 0, services.getDialogParent())) {
                session.getRepository().getSession().execute("forget", arguments, (stdout, stderr) -> null);
            }
        });
    }

    /** Clone: asks for the repository to clone into the window, proposing the given directory. */
    @NotNull
    @Override
    public UpdateCallback getRepoFactory() {
        return getHost().getRemoteBrowser()::openRepo;
    }

    /** Add or Create: asks for a folder and opens its repository in the window, or creates one there. */
    @NotNull
    @Override
    public CommitConsumer getRefreshDispatcher() {
        return new OpenRepositoryHandler(getHost(), settings.getRemoteConfig().getColumnState(), getHost().getMainFrameManager(),
                                         getHost().getHistoryService(), getMainSettings().getUpdateSettings());
    }

    /** The settings of the repository root; without a repository, the defaults of the Mercurial windows. */
    @NotNull
    @Override
    public RepositorySettings getRepoConfig(@Nullable RootedRepository repository) {
        if (repository != null) {
            return settings.getProject().getOrCreate(repository.getPath());
        }
        return new RepositorySettings(getMainSettings().getLogWindowSettings().getOrCreateChild("hg").getOrCreateChild("defaults"));
    }

    @NotNull
    @Override
    public Services getServices() {
        return services;
    }

    @NotNull
    @Override
    public ApplicationContext getRemoteTasks() {
        return getHost();
    }

    @NotNull
    @Override
    public BackgroundContext getRepositoryActions() {
        return executor;
    }

    @NotNull
    @Override
    public RepositoryLevelServices getStatusContext() {
        return services;
    }

    @NotNull
    @Override
    public TaskExecutor getTaskExecutor() {
        return taskExecutor;
    }

    @NotNull
    @Override
    public OutputSettings getOutputSettings() {
        return services;
    }

    @NotNull
    @Override
    public LastChangedProvider getSettings() {
        return getMainSettings();
    }

    @NotNull
    @Override
    public RefreshPreferences getFileMonitor() {
        return gitContext.getFileMonitor();
    }

    @NotNull
    @Override
    public ViewModel getEditorSettings() {
        return services;
    }

    @NotNull
    @Override
    public DiffSettings getDiffSettings() {
        return gitContext.getDiffSettings();
    }

    @NotNull
    @Override
    public ViewRefresher getPreferenceListeners() {
        return settings.getSettingsStore();
    }

    @NotNull
    @Override
    public ChangeNotifier getStatusNotifier() {
        return statusNotifier;
    }

    @NotNull
    @Override
    public AutoRefreshSettings getAutoRefreshSettings() {
        return gitContext.getUiSettings();
    }

    @NotNull
    @Override
    public Menus getMenus() {
        return services;
    }

    @NotNull
    @Override
    public LogOpener getDialogs() {
        return getHost().getMainFrameManager();
    }

    @NotNull
    @Override
    public ConfigReader getRepositoryIcons() {
        return gitContext.getConfigReader();
    }

    @NotNull
    @Override
    public LocalContent getFileState(@NotNull DataSource file, boolean detect) {
        return gitContext.getFileState(file, detect);
    }

    // RepositoryServices

    @Override
    public LastChangedProvider settings() {
        return getMainSettings();
    }

    @NotNull
    @Override
    public MenuSetup history() {
        return gitContext.getMenuSetup();
    }

    @NotNull
    @Override
    public BranchesModel branches() {
        return branches;
    }

    @NotNull
    @Override
    public ContextProvider remotes() {
        return gitContext.getContextProvider();
    }

    @NotNull
    @Override
    public TagsModel tags() {
        return this;
    }

    @NotNull
    @Override
    public CompareSettings stash() {
        return gitContext.getCompareSettings();
    }

    @NotNull
    @Override
    public IconProvider submodules() {
        return RepositoryIconProvider.INSTANCE;
    }

    /**
     * The working tree model of the first repository whose history was shown (the home directory
     * before any), as it stands before it is scanned.
     */
    @NotNull
    @Override
    public WorkingTreeModel workingTree() {
        final Set<RootedRepository> shown = getRepositories();
        final Path root = shown.isEmpty() ? java.nio.file.Paths.get(System.getProperty("user.home")) : shown.iterator().next().getPath();
        return WorkingTreeModel.create(WorkingTreeLocation.of(new ClientConfig(root)), null);
    }

    @NotNull
    @Override
    public ViewRefresher index() {
        return gitContext.getRepoSettingsView();
    }

    @NotNull
    @Override
    public DiffModel diff() {
        return this;
    }

    @NotNull
    @Override
    public FilesModel files() {
        return this;
    }

    @NotNull
    @Override
    public CompareHandler log() {
        return gitContext.getCompareHandler();
    }

    @NotNull
    @Override
    public FileLoader fileLoader() {
        return gitContext.getFileLoader();
    }

    @NotNull
    @Override
    public BackgroundContext getWorkspace() {
        return executor;
    }

    @NotNull
    @Override
    public CommitsModel commits() {
        return this;
    }

    @NotNull
    @Override
    public UsersModel users() {
        return this;
    }

    /** Blames no file until a window blames one. */
    @NotNull
    @Override
    public BlameModel blame() {
        return new BlameModel();
    }

    @NotNull
    @Override
    public CacheModel cache() {
        return this;
    }

    @NotNull
    @Override
    public ToolConfig merge() {
        return gitContext.getToolConfig();
    }

    @NotNull
    @Override
    public RebaseModel rebase() {
        return this;
    }

    @NotNull
    @Override
    public StatusModel status() {
        return gitContext.getDialogs();
    }

    @NotNull
    @Override
    public HooksModel hooks() {
        return this;
    }

    @NotNull
    @Override
    public CommandRunner getCommandRunner() {
        return commandRunner;
    }

    /**
     * The stores and settings of the project windows, as the windows ask for them under several
     * names: the application's repository stores with the Mercurial preferences, the notices and
     * licence, the menus and the output settings, and the views of the windows' changes.
     */
    private final class WindowServices implements HgRepositoryContext, HgViewSettings, Services, Menus, OutputSettings, ViewModel,
                                                  RepositoryLevelServices, CommandBridge, RepoSettings {
        /** The views of changes the windows show. */
        private final List<RepositoryEntryView> views = new ArrayList<>();
        /** No repositories are selected application-wide. */
        private final RepositoryModel model = new RepositoryModel(null, gitContext.getUsageStats()) {
        };

        // RepositoryContext

        @NotNull
        @Override
        public ViewRefresher getSettingsStore() {
            return settings.getSettingsStore();
        }

        @NotNull
        @Override
        public RepositorySettingsStore getProject() {
            return settings.getProject();
        }

        @NotNull
        @Override
        public StateHandler getFileTableSettings() {
            return settings.getFileTableSettings();
        }

        @NotNull
        @Override
        public HgPreferences getPreferences() {
            return preferences;
        }

        @NotNull
        @Override
        public RepositoryStore getRepositoryStore() {
            return settings.getRepositoryStore();
        }

        @NotNull
        @Override
        public UiStateSettings getRemoteConfig() {
            return settings.getRemoteConfig();
        }

        @NotNull
        @Override
        public ToolConfig getBranchModel() {
            return settings.getBranchModel();
        }

        @NotNull
        @Override
        public RepositoryGrouping getStatusModel() {
            return settings.getStatusModel();
        }

        @NotNull
        @Override
        public FileLocker getLogModel() {
            return settings.getLogModel();
        }

        @NotNull
        @Override
        public ConfigManager getConfigManager() {
            return settings.getConfigManager();
        }

        @NotNull
        @Override
        public HgViewSettings getViewSettings() {
            return this;
        }

        // HgViewSettings

        /** The filter text of the files view, kept with the Mercurial preferences. */
        @Nullable
        @Override
        public String getFilter() {
            return preferences.getString("hg.filter", null);
        }

        /** The tool bar of the project window, as the user set it up. */
        @NotNull
        @Override
        public ActionGroup getViewActionGroup() {
            final ActionGroup group = new ActionGroup();
            group.setToolbarItems(settings.getWorkspace().getHgProjectToolBar().getToolbar().getItems());
            return group;
        }

        // Services

        @NotNull
        @Override
        public Notices getNotifications() {
            return notices;
        }

        @NotNull
        @Override
        public LicenseManager getLicenseManager() {
            return gitContext.getDistributedLicense();
        }

        // Menus

        @NotNull
        @Override
        public MenuFactory getMenuFactory() {
            return getHost().getPersistence().getMenuFactory();
        }

        @NotNull
        @Override
        public CompareSettings getCompareSettings() {
            return gitContext.getFactory().getCompareSettings();
        }

        @NotNull
        @Override
        public MergeSettings getMergeSettings(boolean baseChanges) {
            return gitContext.getFactory().getMergeSettings(baseChanges);
        }

        // OutputSettings: the key strokes are those of the application's commands.

        @Nullable
        @Override
        public KeystrokeBinding getKeyStroke(@NotNull Action action) {
            return gitContext.getContextProvider().getStatusProvider().getKeyStroke(action);
        }

        @Override
        public void setKeyStrokes(@NotNull Map<Action, KeystrokeBinding> keyStrokes) {
            gitContext.getContextProvider().getStatusProvider().setKeyStrokes(keyStrokes);
        }

        /** The filter of the Output view, kept below the Mercurial preferences. */
        @NotNull
        @Override
        public Preferences getLogFilter() {
            return settings.getRemoteConfig().getViewState();
        }

        // ViewModel

        @NotNull
        @Override
        public Executor getExecutor() {
            return taskExecutor;
        }

        @NotNull
        @Override
        public synchronized List<RepositoryEntryView> getViews() {
            return Collections.unmodifiableList(new ArrayList<>(views));
        }

        @NotNull
        @Override
        public SyntaxHighlightSettings getLanguages() {
            final TextComponentEnvironment textSettings = gitContext.getRepoModel();
            return textSettings.getHighlightSettings();
        }

        @Override
        public synchronized void detach(@NotNull FileViewBase view) {
            views.remove(view);
        }

        // RepositoryLevelServices

        @NotNull
        @Override
        public CommandBridge getCommandBridge() {
            return this;
        }

        @NotNull
        @Override
        public RepositoryModel getModel() {
            return model;
        }

        @NotNull
        @Override
        public TextComponentEnvironment getTextSettings() {
            return settings.getTextSettings();
        }

        @NotNull
        @Override
        public TextComponentContext getEditorSettings() {
            return getMainSettings().getTextSettings();
        }

        // RepoSettings of the background work

        @NotNull
        @Override
        public DialogParent getDialogParent() {
            return LaunchContexts.getDefault().getLaunchContext();
        }

        @NotNull
        @Override
        public Set getPaths() {
            return getRepositories();
        }
    }

    /**
     * The Mercurial preferences of the project windows, kept in the application's preferences; the
     * dates, refreshes, compares and tool bars are those of the application.
     */
    private final class WindowPreferences implements HgPreferences, RepoInfo {
        @NotNull
        private Preferences store() {
            return settings.getPreferences();
        }

        @Override
        public boolean contains(@NotNull String key) {
            return store().contains(key);
        }

        @Nullable
        @Override
        public String getString(@NotNull String key, @Nullable String defaultValue) {
            return store().getString(key, defaultValue);
        }

        @Override
        public void putString(@NotNull String key, @NotNull String value) {
            store().putString(key, value);
        }

        @Override
        public boolean getBoolean(@NotNull String key, boolean defaultValue) {
            return store().getBoolean(key, defaultValue);
        }

        @Override
        public void putBoolean(@NotNull String key, boolean value) {
            store().putBoolean(key, value);
        }

        @Override
        public int getInt(@NotNull String key, int defaultValue) {
            return store().getInt(key, defaultValue);
        }

        @Override
        public void putInt(@NotNull String key, int value) {
            store().putInt(key, value);
        }

        @Override
        public void remove(@NotNull String key) {
            store().remove(key);
        }

        @Nullable
        @Override
        public PreferenceStore getNode(@NotNull String key) {
            return store().getNode(key);
        }

        @NotNull
        @Override
        public PreferenceStore getOrCreateChild(@NotNull String key) {
            return store().getOrCreateChild(key);
        }

        @NotNull
        @Override
        public Value<DateFormat> getProgressOptions() {
            return () -> getMainSettings().getDateFormat();
        }

        @NotNull
        @Override
        public RepositoryUseListener getRefreshOptions() {
            return getMainSettings().getOperationListener();
        }

        @NotNull
        @Override
        public RefreshTaskFactory getMonitorSettings() {
            return getMainSettings().repositoryOptions();
        }

        @NotNull
        @Override
        public Value<CompareSettings> getTextSettings() {
            return gitContext::getCompareSettings;
        }

        @NotNull
        @Override
        public ToolBarSettings getToolBarSettings() {
            return settings.getWorkspace();
        }

        @NotNull
        @Override
        public CommitViewOptions getViewOptions() {
            return new MessageEditorOptions(this);
        }

        @NotNull
        @Override
        public RepoInfo getCommitLog() {
            return this;
        }

        // RepoInfo: the file types, conflict solvers and compare settings of the application.

        @NotNull
        @Override
        public FileStateProvider getFileAccess() {
            return getMainSettings().getEnvironment().getRepositoryCache();
        }

        @NotNull
        @Override
        public ConflictSolverRegistry getAppContext() {
            return getMainSettings().getEnvironment().getCommitCache();
        }

        @NotNull
        @Override
        public CompareSettingsHolder getCompareSettings() {
            return getMainSettings().getMergeSourceView();
        }

        @NotNull
        @Override
        public ListenerFactory getListenerRegistry() {
            return getMainSettings().getIndexFactory();
        }
    }
}
