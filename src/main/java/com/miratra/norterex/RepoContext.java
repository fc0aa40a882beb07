package com.miratra.norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.git.core.executable.ExecutableKind;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AccessLock;
import norterex.AmendOptions;
import norterex.BinaryDetector;
import norterex.BugtrackerHost;
import norterex.BugtrackerStore;
import norterex.CacheService;
import norterex.Checks;
import norterex.ClientEnvironment;
import norterex.CommitMessages;
import norterex.ClientSession;
import norterex.CommandCache;
import norterex.CommitTemplates;
import norterex.CompareHandler;
import norterex.CompareSettings;
import norterex.CompareSettingsHolder;
import norterex.CredentialSettings;
import norterex.ComponentFactory;
import norterex.ConfigManager;
import norterex.ConfigReader;
import norterex.ConflictSettings;
import norterex.ConnectionContext;
import norterex.ConnectionFactory;
import norterex.ConnectionHandler;
import norterex.ContextOwner;
import norterex.ContextProvider;
import norterex.ContextView;
import norterex.CoreRepository;
import norterex.DiffSettings;
import norterex.DirectoryOptions;
import norterex.DirectoryProvider;
import norterex.DistributedReviewLicense;
import norterex.EditorContext;
import norterex.EnvironmentConfig;
import norterex.EnvironmentFactory;
import norterex.EnvironmentSupport;
import norterex.EventHub;
import norterex.EventLog;
import norterex.EventSink;
import norterex.HostingProviders;
import norterex.GitExecutableFactory;
import norterex.FileAccess;
import norterex.FileInfo;
import norterex.FileLoader;
import norterex.FileStore;
import norterex.FoxProject;
import norterex.GitDefaults;
import norterex.GitEnvironment;
import norterex.GitTextFormat;
import norterex.DataSource;
import norterex.GitLauncher;
import norterex.GitRepoView;
import norterex.GitSettings;
import norterex.GlobalConfig;
import norterex.GravatarProvider;
import norterex.HistorySettings;
import norterex.HookRegistry;
import norterex.Identity;
import norterex.IndexEditorFactory;
import norterex.IndexEditorCompare;
import norterex.DialogParent;
import norterex.LaunchContexts;
import norterex.Layout;
import norterex.LicenseDetails;
import norterex.LicenseState;
import norterex.Lifecycle;
import norterex.MainFrameController;
import norterex.MenuSetup;
import norterex.OperationListener;
import norterex.GitProcessOptions;
import norterex.OutputHandling;
import norterex.PasswordCache;
import norterex.Plugins;
import norterex.Preferences;
import norterex.ProcessLauncher;
import norterex.ProfileStore;
import norterex.ProgressTracker;
import norterex.PropertiesHolder;
import norterex.ProviderRegistry;
import norterex.ProxyConfig;
import norterex.ReadyCheck;
import norterex.Refresher;
import norterex.RemoteStateUpdater;
import norterex.RepoHost;
import norterex.RepoModel;
import norterex.RepoSettings;
import norterex.ViewRefresher;
import norterex.RepoTools;
import norterex.Reporter;
import norterex.Revision;
import norterex.RepositoryContext;
import norterex.RepositoryEnvironment;
import norterex.RepositoryRootSettings;
import norterex.BackgroundContext;
import norterex.RepositoryView;
import norterex.SecretConnectionHandler;
import norterex.SecretValue;
import norterex.SettingsHolder;
import norterex.Services;
import norterex.SessionFactory;
import norterex.SocksProvider;
import norterex.StashHolder;
import norterex.StashSettings;
import norterex.StatusCache;
import norterex.StatusModel;
import norterex.SupportModule;
import norterex.TaskExecutor;
import norterex.TaskQueue;
import norterex.RepoOpener;
import norterex.TaskState;
import norterex.TextFormat;
import norterex.ToolConfig;
import norterex.ToolLocator;
import norterex.UiSettings;
import norterex.UiSettingsView;
import norterex.UsageStats;
import norterex.ViewProvider;
import norterex.ViewSettings;
import norterex.WindowManager;
import norterex.ToolLauncher;
import norterex.WindowAccelerators;
import norterex.FileMonitor;
import norterex.ListenerList;
import norterex.PathSettings;
import norterex.ConfigFileEditor;
import norterex.EditConfigSource;
import norterex.ActionGroup;
import norterex.UiStateSettings;
import norterex.CommandIds;
import norterex.LastChangedProvider;
import norterex.AboutDialogController;
import norterex.ActionBase;
import norterex.ClientEnvironmentFactory;
import norterex.DetachedFetchTracker;
import norterex.FileTree;
import norterex.LogChooserContext;
import norterex.RepoView;
import norterex.Refreshable;
import norterex.RepositoryGrouping;
import norterex.WindowRegistry;

/**
 * Central per-repository hub that implements many service interfaces at once; most getters either
 * return a constructor argument or delegate to the application context or services, so callers
 * asking for a ContextOwner, StashHolder, RepoHost, Lifecycle, Refresher, EventSink,
 * ViewProvider or BugtrackerHost all receive this same instance.
 */
public final class RepoContext implements EnvironmentFactory, SessionFactory, ConnectionFactory, ContextOwner, Refresher, StashHolder, Lifecycle, ViewProvider, EventSink, RepoHost, BugtrackerHost, norterex.CompareHandlerBase, EditConfigSource {
	final ApplicationSettings context;
	final ComponentFactory factory;
	private final FileLoader settings;
	private final MainFrameController preferences;
	private final EventHub eventHub;
	private final norterex.RootTaskScheduler taskScheduler = new norterex.RootTaskRegistry();
	private final PasswordCache options;
	private final GravatarProvider executor;
	private final ContextProvider appContext;
	private final IndexEditorCompare session;
	private final UsageStats uiContext;
	private final RemoteStateUpdater commandRegistry;
	private final RepoOpener taskRunner;
	private final GitExecutableFactory executableFactory;
	@Nullable
	private norterex.LogViewSettings logViewSettings;
	@Nullable
	private norterex.LogSettings logSettings;
	final MainSettings repoSettings;
	final TextComponentSettings repoModel;
	private final BinaryDetector repoStore;
	final CommitMessages clientGlobals;
	private final ClientEnvironment clientEnvironment;
	final NorteRexHost services;
	private final CredentialSettings eventLog;
	private final Lifecycle statusCache;
	private final CommitTemplates statusModel;
	private final CommitTemplates remoteRegistry;
	private final AccountLicenseSource viewRegistry;
	private final DistributedReviewLicense notifier;
	/** The toolbar of the Git log windows, see getMenuSetHolder. */
	@Nullable
	private ActionGroup logToolbar;
	/** Runs the actions of the log windows by their key strokes, see getAccelerators. */
	private final WindowAccelerators accelerators = new WindowAccelerators();
	/** The file monitor the log windows watch their repositories with, see getRepoStore. */
	private final FileMonitor fileMonitor = new FileMonitor();
	/** The listeners of the watched repository trees, see getBackgroundExecutor. */
	private final ListenerList watchListeners = new ListenerList();

	/**
	 * Stores every collaborator before building the session and client environment, because both
	 * of those receive this object and read its accessors during construction.
	 */
	public RepoContext(ApplicationSettings context, FileLoader settings, MainFrameController preferences, EventHub eventHub, PasswordCache options, ComponentFactory factory, GravatarProvider executor, BinaryDetector repoStore, RemoteStateUpdater commandRegistry, RepoOpener taskRunner, GitExecutableFactory executableFactory, TextComponentSettings repoModel, MainSettings repoSettings, Lifecycle statusCache, NorteRexHost services, CredentialSettings eventLog, CommitTemplates statusModel, CommitTemplates remoteRegistry, AccountLicenseSource viewRegistry, DistributedReviewLicense notifier, final Map openRepositories, ContextProvider appContext, UsageStats uiContext) {
		this.context = context;
		this.settings = settings;
		this.preferences = preferences;
		this.eventHub = eventHub;
		this.options = options;
		this.factory = factory;
		this.executor = executor;
		this.repoModel = repoModel;
		this.statusCache = statusCache;
		this.repoStore = repoStore;
		this.commandRegistry = commandRegistry;
		this.taskRunner = taskRunner;
		this.executableFactory = executableFactory;
		this.repoSettings = repoSettings;
		this.services = services;
		this.eventLog = eventLog;
		this.statusModel = statusModel;
		this.remoteRegistry = remoteRegistry;
		this.viewRegistry = viewRegistry;
		this.notifier = notifier;
		this.appContext = appContext;
		this.uiContext = uiContext;
		// The index editor session gets this instance as one of its collaborators, so this line
		// must stay after the field assignments; openRepositories is passed through here and is
		// not kept as a field.
		this.session = new IndexEditorCompare(context.getRepository(), appContext, factory, context.getSettingsStore(), services.getProperties(), this, repoStore, repoModel, context, context.getBranchModel(), context.getRepository().getGitSettings(), openRepositories, uiContext);

		// Assigned before the client environment is built, since later setup may reach client
		// globals through this object.
		this.clientGlobals = new CommitMessages(context.getEventBus());
		final DialogParent launchContext = LaunchContexts.getDefault().getLaunchContext();
		// Built with getContextOwner(), which is this object, while the constructor is still
		// running; the process launcher runs with the sudo flag set to true and the default launch
		// context.
		final ProcessLauncher launcher = new ProcessLauncher(getContextOwner(), true, launchContext);
		// getCacheService() and getActionSet() read the services field, so this must stay after
		// the services assignment above. The same launcher is passed twice, once for each launcher
		// role the environment expects.
		this.clientEnvironment = new ClientEnvironment(launcher, launcher, launcher.createClientEnvironmentGlobals(), services.getPlugins(), getCacheService(), getActionSet());
	}

	@Override
	@NotNull
	public MainSettings getSettings() {
		return repoSettings;
	}

	@Override
	@NotNull
	public EnvironmentConfig createEnvironmentConfig(final boolean sudo, @NotNull final DialogParent launchContext) {
		final DialogParent contextOrNull = sudo ? null : launchContext;
		final GitEnvironment environment = new GitEnvironment(eventLog, EnvironmentSupport.createEnvironment(contextOrNull), context.getRepository().getSvnOptions(eventLog, contextOrNull), context.getRepository().getProxyConfig(), contextOrNull);
		// The executable is created through the factory with the same sudo flag, so a root
		// environment is paired with a root executable.
		final CgGitExecutable executable = createExecutable(sudo, launchContext);
		return new EnvironmentConfig(executable, GitDefaults.getDefaultConfig(), GitDefaults.getDefaultOptions(), options, environment);
	}

	@Override
	@NotNull
	public RepositoryEnvironment createRepositoryEnvironment(@NotNull final CoreRepository coreRepo, final int timeout, final boolean sudo, @NotNull final DialogParent launchContext) {
		Checks.check(!LaunchContexts.isUiThread());

		// Each call builds a new FoxProject from the current git options, so changes made to those
		// options are picked up the next time.
		final FoxProject foxProject = new FoxProject(true, context.getRepository().getUiSettings().getGitOptions());

		return new RepositoryEnvironment(
				coreRepo,
				createEnvironmentConfig(sudo, launchContext),
				new ProcessLauncher(this, sudo, launchContext),
				foxProject,
				timeout
		);
	}

	@Override
	@NotNull
	public PropertiesHolder getProperties() {
		return services.getProperties();
	}

	@NotNull
	public PasswordCache getOptions() {
		return this.options;
	}

	@Override
	@NotNull
	public GravatarProvider getExecutor() {
		return this.executor;
	}

	@Override
	@NotNull
	public MenuSetup getMenuSetup() {
		return this.factory.getMenuSetup();
	}

	@Override
	@NotNull
	public HistorySettings getHistorySettings() {
		return context.getWorkspace().getHistorySettings();
	}

	@Override
	@NotNull
	public ContextProvider getContextProvider() {
		return this.appContext;
	}

	@Override
	@NotNull
	public CompareSettings getCompareSettings() {
		return context.getRepository().getCompareSettingsHolder().getCompareSettings();
	}

	@Override
	@NotNull
	public ContextOwner getContextOwner() {
		return this;
	}

	@Override
	@NotNull
	public ViewSettings getViewSettings() {
		return context.getRepository().getViewSettings();
	}

	@Override
	@NotNull
	public ToolLocator getToolLocator() {
		return context.getToolLocator();
	}

	@Override
	@NotNull
	public ViewRefresher getRepoSettingsView() {
		return context.getSettingsStore();
	}

	@Override
	@NotNull
	public Set getOpenRepositories() {
		return context.getEventBus().getRoots();
	}

	@Override
	@NotNull
	public ConfigManager getConfigManager() {
		return context.getConfigManager();
	}

	@Override
	@NotNull
	public TextFormat createTextFormat(@NotNull final FileInfo fi, final boolean bidiSupport) {
		final GitSettings gitSettings = context.getRepository().getGitSettings();
		return TextFormat.create(
				fi,
				bidiSupport,
				new CgGitExecutable(
						gitSettings.getExecutablePath(),
						getActionSet(), OutputHandling.DEFAULT,
						ExecutableKind.DEFAULT
				)
		);
	}

	/**
	 * The text format of a repository file, read with the configured Git executable like the
	 * formats of createTextFormat; with useAttributes the file's Git attributes count as well.
	 */
	@NotNull
	public GitTextFormat getTextFormat(@NotNull final DataSource dataSource, final boolean useAttributes) {
		final GitSettings gitSettings = context.getRepository().getGitSettings();
		return GitTextFormat.open(dataSource, useAttributes, new CgGitExecutable(gitSettings.getExecutablePath(), getActionSet(), OutputHandling.DEFAULT, ExecutableKind.DEFAULT));
	}

	/**
	 * The content of a file as the compares read it: its text format.
	 */
	@Override
	@NotNull
	public GitTextFormat getFileState(@NotNull final DataSource file, final boolean detect) {
		return getTextFormat(file, detect);
	}

	/** The application-wide settings. */
	@NotNull
	public MainSettings getGlobalSettings() {
		return context.getMainSettings();
	}

	@NotNull
	public Layout getLayout() {
		return this.services.getLayout();
	}

	/** The arrangement of the window's views, which the details view of a log window follows. */
	@NotNull
	public Layout getWindowSettings() {
		return getLayout();
	}

	@NotNull
	public IndexEditorCompare getIndexEditorCompare() {
		return this.session;
	}

	@Override
	@NotNull
	public IndexEditorFactory getIndexEditor() {
		return this.session;
	}

	@NotNull
	public ConfigReader getConfigReader() {
		return context.getRepositoryRegistry();
	}

	@Override
	@NotNull
	public RepoHost getRepoHost() {
		return this;
	}

	@Override
	@NotNull
	public TextComponentSettings getRepoModel() {
		return this.repoModel;
	}

	@Override
	@NotNull
	public FileLoader getFileLoader() {
		return this.settings;
	}

	@Override
	@NotNull
	public RepoTools getRepoTools() {
		// The actions of a closed window are taken out of the action registry of this context's
		// menus, where they were registered.
		return () -> action -> {
			if (action.getAction() != null) {
				this.getMenuSetup().getActions().unregister(action.getAction());
			}
		};
	}

	@Override
	@NotNull
	public BackgroundContext getActionSet() {
		return services.getActionSet();
	}

	@Override
	@NotNull
	public RepositoryRootSettings getRepositorySettings(@NotNull final CoreRepository repository) {
		return context.getEventBus().getRepositorySettings(repository.getRoot());
	}

	@Override
	@NotNull
	public CacheService getCacheService() {
		return services.getCacheService();
	}

	@Override
	@NotNull
	public MainFrameController getPreferences() {
		return this.preferences;
	}

	/**
	 * The controller of the main window the repository is shown in.
	 */
	@NotNull
	public MainFrameController getWindow() {
		return this.preferences;
	}

	@Override
	@NotNull
	public EventHub getEventHub() {
		return this.eventHub;
	}

	/**
	 * Where the repository's events are announced; the same hub as {@link #getEventHub()}.
	 */
	@NotNull
	public EventHub getNotifier() {
		return this.eventHub;
	}

	/**
	 * The stored credentials the repository's remote operations log in with.
	 */
	@NotNull
	public CredentialSettings getCredentialStore() {
		return this.eventLog;
	}

	/**
	 * Which views run the recurring tasks of which repositories.
	 */
	@NotNull
	public norterex.RootTaskScheduler getTaskScheduler() {
		return this.taskScheduler;
	}

	/**
	 * Runs work on the UI thread.
	 */
	@NotNull
	public java.util.concurrent.Executor getUiExecutor() {
		return norterex.UiThread::invokeLater;
	}

	/**
	 * Reports errors of background work in a dialog of the parent.
	 */
	@NotNull
	public java.util.function.Consumer<Throwable> createErrorHandler(@NotNull final DialogParent parent) {
		return error -> norterex.ErrorReporter.report(error, parent);
	}

	@Override
	@NotNull
	public HookRegistry getHookRegistry() {
		return context.getRepository().getHookRegistry();
	}

	@Override
	@NotNull
	public ClientSession create(final RepoSettings indexEditor) {
		final ProcessLauncher launcher = new ProcessLauncher(this, false, indexEditor.getDialogParent());

		return new ClientSession(
				launcher,
				repoSettings,
				services.getActionSet(),
				indexEditor,
				getRepositoryContext().getPreferences(),
				getRepoSettingsView(),
				getCacheService()
		);
	}

	@Override
	@NotNull
	public LicenseState getLicenseState() {
		return services.getLicenseState();
	}

	@Override
	@NotNull
	public DistributedReviewLicense getDistributedLicense() {
		return this.notifier;
	}

	@Override
	@NotNull
	public Identity getIdentity() {
		return services.getIdentity();
	}

	@Override
	@NotNull
	public StashHolder getStashHolder() {
		return this;
	}

	@Override
	public StashSettings getStash() {
		return context.getRepository().getUiSettings().getHgOptions();
	}

	@NotNull
	public SupportModule getSupport() {
		return context.getRepository().getUiSettings();
	}

	@Override
	@NotNull
	public Set findAll(@NotNull final String message, @Nullable final Class resultType) {
		return new HashSet<>(context.getEventLog().findAll(message));
	}

	@Override
	@NotNull
	public BugtrackerStore getBugtrackerStore() {
		return context.getRepositoryManager();
	}

	@Override
	@NotNull
	public ProxyConfig getProxyConfig() {
		return context.getRepository().getProxyConfig();
	}

	/**
	 * As the bugtracker host: the bugtracker store and the proxy of the connections.
	 */
	@Override
	@NotNull
	public BugtrackerStore getStore() {
		return this.getBugtrackerStore();
	}

	@Override
	@NotNull
	public SettingsHolder getSettingsHolder() {
		return context.getMainSettings().getSettingsHolder();
	}

	@Override
	@NotNull
	public ConnectionHandler createConnection(@NotNull final DialogParent launchContext) {
		return new SecretConnectionHandler(getSecretValue(), launchContext);
	}

	@Override
	@NotNull
	public SecretValue getSecretValue() {
		return context.getRepository().getSecrets();
	}

	@Override
	@NotNull
	public ProfileStore getProfileStore() {
		return repoSettings.getProfileStore();
	}

	@Override
	@NotNull
	public LicenseDetails getLicenseInfo() {
		return context.getLicenseInfo();
	}

	@Override
	@NotNull
	public AccountLicenseSource getReadyCheck() {
		return this.viewRegistry;
	}

	@NotNull
	public norterex.WorkerPool getTaskExecutor() {
		return services.getTaskExecutor();
	}

	@Override
	@NotNull
	public RepositoryContext getRepositoryContext() {
		return context;
	}

	@Override
	@NotNull
	public ProviderRegistry getProviderRegistry() {
		return context.getEventLog();
	}

	@Override
	@NotNull
	public ToolConfig getToolConfig() {
		return context.getBranchModel();
	}

	@Override
	@NotNull
	public Lifecycle getStatusCache() {
		return this.statusCache;
	}

	@Override
	@NotNull
	public UiSettingsView getUiSettings() {
		return context.getRepository().getUiSettings();
	}

	@Override
	@NotNull
	public FileStore getFileStore() {
		return context.getFileStore();
	}

	@Override
	@NotNull
	public DiffSettings getDiffSettings() {
		return this.getCoreState().getDiffSettings();
	}

	@Override
	@NotNull
	public CompareSettingsHolder getMergeSourceView() {
		return this.getCoreState().getCompareSettingsHolder();
	}

	@Override
	@NotNull
	public ConflictSettings getConflictSettings() {
		return this.getCoreState().getConflictSettings();
	}

	@Override
	@NotNull
	public Reporter getReporter() {
		return this.getCoreState().getReporter();
	}

	@Override
	@NotNull
	public com.miratra.sc.application.AppBrowser getAppBrowser() {
		return services.getAppBrowser();
	}

	@Override
	@NotNull
	public com.miratra.sc.application.AppSettings getAppSettings() {
		return services.getAppSettings();
	}

	@Override
	@NotNull
	public norterex.RepositoryUseListener getOperationListener() {
		return this.getCoreState().getOperationListener();
	}

	@Override
	@NotNull
	public UsageStats getUsageStats() {
		return this.uiContext;
	}

	/** The settings the windows' diffs and compares read, the same that the repository views give. */
	@NotNull
	public norterex.LastChangedProvider getLastChangedProvider() {
		return this.repoSettings;
	}

	/** The services of the blame windows of the repository, e.g. of a blame opened from the command line. */
	@NotNull
	public BlameServices createBlameServices(@NotNull final norterex.RootedRepository repository) {
		return new BlameServices(this, repository);
	}

	@NotNull
	public ApplicationSettings getAppServices() {
		return context;
	}

	/** The Git-Flow settings of the repository windows, read from the user's preferences. */
	@NotNull
	public norterex.GitFlowSettings getFlowSettings() {
		return new norterex.GitFlowSettings(true, context.getPreferences());
	}

	@NotNull
	public ViewProvider asView() {
		return this;
	}

	@NotNull
	public Plugins getPlugins() {
		return services.getPlugins();
	}

	/** The hosting providers (GitHub, GitLab, ...) that the remote commands consult. */
	@NotNull
	public HostingProviders getEventStore() {
		return context.getHostingProviders();
	}

	@NotNull
	public EventSink asEventSink() {
		return this;
	}

	@NotNull
	public Lifecycle asLifecycle() {
		return this;
	}

	@NotNull
	public AmendOptions getHooks() {
		return context.getRepository().getAmendOptions();
	}

	@NotNull
	public UiSettings getSupportModule() {
		return context.getRepository().getUiSettings();
	}

	@NotNull
	public CommandCache getMetrics() {
		return context.getCommandCache();
	}

	@NotNull
	public CommitTemplates getStatusModel() {
		return this.statusModel;
	}

	@NotNull
	public Refresher asRefresher() {
		return this;
	}

	public NorteRexHost getServices() {
		return this.services;
	}

	@NotNull
	public ApplicationSettings getContext() {
		return this.context;
	}

	@NotNull
	public ComponentFactory getFactory() {
		return this.factory;
	}

	@NotNull
	public RemoteStateUpdater getCommandRegistry() {
		return this.commandRegistry;
	}

	@NotNull
	public RepoOpener getTaskRunner() {
		return this.taskRunner;
	}

	@NotNull
	public ClientEnvironment getClientEnvironment() {
		return this.clientEnvironment;
	}

	/**
	 * The one manager of the detached fetches (SVN clones that finish in the background) of all
	 * repository tabs; each tab's fetch tracker registers with it. It is made when first asked for.
	 */
	@NotNull
	public synchronized norterex.DetachedFetchManager getDetachedFetchManager() {
		if (detachedFetchManager == null) {
			final DialogParent parent = LaunchContexts.getDefault().getLaunchContext();
			detachedFetchManager = new norterex.DetachedFetchManager(new norterex.ClientEnvironments(clientEnvironment, true, parent), clientEnvironment,
					clientEnvironment.createClientEnvironmentGlobals(), services.getBrowserService(), services.getNotifications(), getAppContext());
		}
		return detachedFetchManager;
	}

	@Nullable
	private norterex.DetachedFetchManager detachedFetchManager;

	/** The operation state (merging, rebasing, ...) of each open repository, shared by the repository tabs. */
	private final norterex.RepositoryStateManager repositoryStates = new norterex.RepositoryStateManager();

	@NotNull
	public norterex.RepositoryStateManager getRepositoryStates() {
		return repositoryStates;
	}

	/**
	 * Shortcut through getRepositorySettings, so it is keyed by the repository root in the same
	 * way. The stored root settings of the repository's log: which refs it is loaded from.
	 */
	@NotNull
	public norterex.RootsSettings findQueue(@NotNull final CoreRepository repository) {
		return this.getRepositorySettings(repository).getRootSettings();
	}

	/**
	 * The stored settings of the repository, as getRepositorySettings.
	 */
	@NotNull
	public RepositoryRootSettings getRepo(@NotNull final CoreRepository repository) {
		return this.getRepositorySettings(repository);
	}

	@NotNull
	public TaskState findTaskState(final CoreRepository repository) {
		return this.getRepositorySettings(repository).getTaskState();
	}

	/**
	 * runAsRoot corresponds to the sudo flag used elsewhere in this class.
	 */
	@NotNull
	public CgGitExecutable createExecutable(final boolean runAsRoot, @NotNull final DialogParent launchContext) {
		return this.executableFactory.createGitExecutable(runAsRoot, launchContext);
	}

	@NotNull
	public CommitTemplates getRemoteRegistry() {
		return this.remoteRegistry;
	}

	/**
	 * Returns a new lightweight view on each call; the view keeps no state of its own and always
	 * reads through to this context.
	 */
	@NotNull
	public ContextView createView() {
		return new RepoContextView(this);
	}

	public CommitMessages getClientGlobals() {
		return this.clientGlobals;
	}

	public GitRepoView createRepoView(@NotNull final GitLauncher gitLauncher, @NotNull final GlobalConfig globalConfig, @NotNull final SocksProvider socksProvider, @NotNull final ConnectionContext contextProvider, @Nullable final AccessLock accessLock, @NotNull final EditorContext indexEditor, @NotNull final DialogParent launchContext) {
		return new RepoViewImpl(this, gitLauncher, globalConfig, socksProvider, contextProvider, accessLock, launchContext, indexEditor);
	}

	// Other names callers use for the getters above.

	@NotNull
	public ViewRefresher getRepoSettings() {
		return this.getRepoSettingsView();
	}

	@NotNull
	public IndexEditorCompare getSession() {
		return this.getIndexEditorCompare();
	}

	/**
	 * Checks files before a window shows them as text: the same detector the index editor and the
	 * compare of this context use.
	 */
	@NotNull
	public FileAccess getFileAccess() {
		return this.repoStore;
	}

	@NotNull
	public GitExecutableFactory getExecutableFactory() {
		return this.executableFactory;
	}

	/**
	 * The display settings the rows of the log graph are drawn with: the main settings.
	 */
	@NotNull
	public norterex.LastChangedProvider getGraphSettings() {
		return this.repoSettings;
	}

	/**
	 * The stored settings of the log graph: its search fields, topological filtering and lane
	 * filter preferences; made once, on first use.
	 */
	@NotNull
	public synchronized norterex.LogViewSettings getLaneSettings() {
		if (this.logViewSettings == null) {
			this.logViewSettings = new norterex.LogViewSettings(this.repoSettings.getLogGraphSettings(), this.repoSettings);
		}
		return this.logViewSettings;
	}

	/**
	 * The user settings of the log windows (simple mode, roots and filter configuration), kept in
	 * the "log" node of the main settings; made once, on first use.
	 */
	@NotNull
	public synchronized norterex.LogSettings getLogSettings() {
		if (this.logSettings == null) {
			this.logSettings = new norterex.LogSettings(this.repoSettings.getLogWindowSettings());
		}
		return this.logSettings;
	}

	/**
	 * Runs the background work of the log graph's views.
	 */
	@NotNull
	public BackgroundContext getEnvironment() {
		return this.getActionSet();
	}

	@NotNull
	public EventLog getEventLog() {
		return context.getEventLog();
	}

	@NotNull
	public ViewProvider getAsView() {
		return this.asView();
	}

	/**
	 * The application's background executor, on which the windows of a repository run their
	 * watchers, loaders and other background work.
	 */
	@NotNull
	public BackgroundContext getAppContext() {
		return this.getActionSet();
	}

	/**
	 * What the repository settings and ignore editors of a window use: the settings of the views,
	 * and the editor that configuration files are edited in.
	 */
	@NotNull
	public RepoContext getCreateView() {
		return this;
	}

	/** Configuration files are edited as plain text in an editor window. */
	@Override
	public void openEditor(@NotNull final Path file, @NotNull final Runnable onSaved, @NotNull final DialogParent parent) {
		new ConfigFileEditor().openEditor(file, onSaved, parent);
	}

	/** Runs the external tools the user configured, with the values of their variables. */
	@NotNull
	public ToolLauncher getEnvironmentPrefs() {
		return getSession();
	}

	/** Runs the actions of a log window by their key strokes while the window is active. */
	@NotNull
	public WindowAccelerators getAccelerators() {
		return accelerators;
	}

	/** The file monitor that the log windows watch their repository trees with. */
	@NotNull
	public PathSettings getRepoStore() {
		return fileMonitor;
	}

	/** The file monitor, whose settings tell whether the repository tabs refresh on file changes. */
	@NotNull
	public FileMonitor getFileMonitor() {
		return fileMonitor;
	}

	/** The listeners that the watchers of the log windows tell about changes below their trees. */
	@NotNull
	public ListenerList getBackgroundExecutor() {
		return watchListeners;
	}

	/** The open tool windows of the application (repository, log and blame windows). */
	@NotNull
	public WindowRegistry getWindows() {
		return WindowRegistry.getInstance();
	}

	/**
	 * Tells whether a log window may be opened beside an open one of the same repository or file,
	 * the user asked which ("Allow to open multiple Log windows"); else the open one is reused.
	 */
	@NotNull
	public WindowManager getWindowManager() {
		return () -> getGlobalSettings().getLogWindowReuse() == norterex.LogWindowReuse.ASK;
	}

	/** The About dialog of the application, shown by a window's About command. */
	@NotNull
	public AboutDialogController getStatusLine() {
		return preferences.getApplicationContext().getWorkspace();
	}

	/** The application's New Window command, which opens another main window. */
	@NotNull
	public ActionBase getNewWindowAction() {
		return preferences.getApplicationContext().getUpdateService().newWindowAction();
	}

	/**
	 * The toolbar of the Git log windows: the actions it shows in their order, edited by the
	 * toolbar settings of the log ("settings.log.toolbar.git").
	 */
	@NotNull
	public synchronized ActionGroup getMenuSetHolder() {
		if (logToolbar == null) {
			logToolbar = new ActionGroup(context.getWorkspace().getGitLogToolBar());
		}
		return logToolbar;
	}

	@Override
	@NotNull
	public Set getRootPaths() {
		return context.getProject().getRootPaths();
	}

	/** The UI state settings, in which the log windows keep the state of their views between sessions. */
	@NotNull
	public UiStateSettings getMetaStore() {
		return context.getRemoteConfig();
	}

	/**
	 * The user's display settings (the date format and the boolean view options), as the commit
	 * actions of a log window read them.
	 */
	@NotNull
	public LastChangedProvider getRepositoryState() {
		return getSettings();
	}

	/** The registered repositories; their names are shown in window titles. */
	@NotNull
	public RepositoryGrouping getDialogs() {
		return context.getStatusModel();
	}

	/** The registered repositories, whose file trees the file lists of the log windows show. */
	@NotNull
	public norterex.TreeProvider getRepositoryManager() {
		return getDialogs();
	}

	/** The formats the file lists of the log windows render their cells with. */
	@NotNull
	public norterex.Toolkit getTabsSettings() {
		return getSettings();
	}

	/**
	 * The view of a window on its repository, through which its actions run: the window's queue,
	 * client environments, refresh, chooser and fetch tracker, with its status settings and dialog
	 * parent.
	 */
	@NotNull
	public RepoView createOperation(@NotNull final FileTree queue, @NotNull final ClientEnvironmentFactory environments, @NotNull final Refreshable refresher, @NotNull final LogChooserContext chooser, @Nullable final DetachedFetchTracker fetchTracker, @NotNull final RepoSettings statusSettings, @NotNull final DialogParent dialogParent) {
		return new SessionContext(this, queue, environments, refresher, chooser, fetchTracker, dialogParent, statusSettings);
	}

	/**
	 * The repository view backs the diff, compare, conflict, reporter and operation-listener
	 * getters, so they always reflect the current repository.
	 */
	private MainSettings getCoreState() {
		return context.getRepository();
	}

	/**
	 * The compare handler is the same session object that serves as the index editor.
	 */
	@Override
	@NotNull
	public CompareHandler getCompareHandler() {
		return this.getIndexEditorCompare();
	}

	@Override
	@NotNull
	public DirectoryProvider getDirectoryProvider() {
		return this.getOptions();
	}

	@Override
	@NotNull
	public ContextProvider getContextSource() {
		return this.getContextProvider();
	}

	// The interfaces of the class declaration, answered with what this context holds.

	/**
	 * The processes run as plain local processes, as for the executable of createTextFormat.
	 */
	@Override
	@NotNull
	public GitProcessOptions createOptions(@NotNull final Path directory, final boolean isolation, @Nullable final String description) {
		return OutputHandling.DEFAULT.createOptions(directory, isolation, description);
	}

	/**
	 * Stored secrets are unlocked in the default launch context, the one the constructor uses.
	 */
	@Override
	public boolean unlock(@NotNull final SecretValue secret) {
		return ConnectionFactory.create(LaunchContexts.getDefault().getLaunchContext()).unlock(secret);
	}

	@Override
	public void refresh(final Runnable action, final ProgressTracker tracker, final Revision generation) {
		action.run();
	}

	/**
	 * Shutting down and refreshing go to the lifecycle this context was given.
	 */
	@Override
	public void shutdown() {
		this.statusCache.shutdown();
	}

	@Override
	public void refresh() {
		this.statusCache.refresh();
	}
}
