/*
 * Implements the repository view interface for one view. It hands out objects from the owning
 * RepoContext and its context, plus the collaborators passed to the constructor. Most getters
 * delegate on each call, so they reflect whatever the owner holds at that moment. getServices
 * instead builds one ViewServices and keeps it, and getRepositoryState opens a client environment
 * per call. Several getters return the same object under different interfaces, such as the owner's
 * hooks for both amend options and action enablement.
 */
package com.miratra.norterex;

import java.util.Collection;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ActionEnabledCheck;
import norterex.AmendOptions;
import norterex.Assertions;
import norterex.BranchStore;
import norterex.BugtrackerHost;
import norterex.ChangeEntryListener;
import norterex.ClientEnvironmentConfig;
import norterex.ClientEnvironmentFactory;
import norterex.CommitMessages;
import norterex.DetachedFetchTracker;
import norterex.DialogParent;
import norterex.FileAccess;
import norterex.FileTree;
import norterex.HealthTracker;
import norterex.LastChangedProvider;
import norterex.LogChooserContext;
import norterex.MainWindow;
import norterex.OperationHost;
import norterex.Preferences;
import norterex.RefreshHelper;
import norterex.Refreshable;
import norterex.ViewRefresher;
import norterex.RepoSettings;
import norterex.RepoView;
import norterex.BackgroundContext;
import norterex.CoreRepository;
import norterex.RepositoryServices;
import norterex.LocalGitRepository;
import norterex.RepositoryClientEnvironment;
import norterex.RepositoryState;
import norterex.ScanSettings;
import norterex.ToolPathsProvider;
import norterex.StashHolder;
import norterex.UiContext;

class SessionContext implements RepoView {
	final FileTree context;
	final ClientEnvironmentFactory settings;
	final Refreshable toolRegistry;
	final LogChooserContext chooserContext;
	/**
	 * getFetchTracker returns it through Assertions.notNull rather than directly.
	 */
	final DetachedFetchTracker parentContext;
	final DialogParent repositoryHandle;
	final RepoSettings options;
	final RepoContext owner;
	/**
	 * Null until the first getServices call; written only inside that synchronized method.
	 */
	private ViewServices services;

	SessionContext(
			RepoContext owner,
			FileTree context,
			ClientEnvironmentFactory settings,
			Refreshable toolRegistry,
			LogChooserContext chooserContext,
			DetachedFetchTracker parentContext,
			DialogParent repositoryHandle,
			RepoSettings options) {
		this.owner = owner;
		this.context = context;
		this.settings = settings;
		this.toolRegistry = toolRegistry;
		this.chooserContext = chooserContext;
		this.parentContext = parentContext;
		this.repositoryHandle = repositoryHandle;
		this.options = options;
	}

	@NotNull
	@Override
	public FileTree getFileTree() {
		return this.context;
	}

	@NotNull
	@Override
	public BranchStore getBranches() {
		return this.owner.context.getRemoteConfig().getBranchStore();
	}

	@NotNull
	@Override
	public Preferences getCommits() {
		return this.owner.context.getRemoteConfig().getViewState();
	}

	@NotNull
	@Override
	public StashHolder getStashes() {
		return this.owner.getStashHolder();
	}

	@NotNull
	@Override
	public UiContext getStatus() {
		return this.owner.context.getRemoteConfig().getUiView().getUiContext();
	}

	@NotNull
	@Override
	public ClientEnvironmentFactory getConfig() {
		return this.settings;
	}

	@Override
	public Refreshable getRefreshable() {
		return this.toolRegistry;
	}

	@NotNull
	@Override
	public ChangeEntryListener getChangeListener() {
		return this.owner.clientGlobals;
	}

	@NotNull
	@Override
	public LogChooserContext getChooserContext() {
		return this.chooserContext;
	}

	@NotNull
	@Override
	public AmendOptions getAmendOptions() {
		// The owner's hooks also serve as the action-enabled check below.
		return this.owner.getHooks();
	}

	@NotNull
	@Override
	public BackgroundContext getActionSet() {
		return this.owner.getActionSet();
	}

	@NotNull
	@Override
	public BugtrackerHost getBugtrackerHost() {
		// The owner itself acts as the bug tracker host.
		return this.owner;
	}

	@NotNull
	@Override
	public ViewRefresher getRepoRef() {
		return this.owner.context.getSettingsStore();
	}

	@NotNull
	@Override
	public MainWindow getMainWindow() {
		return this.owner.getStatusCache();
	}

	@NotNull
	@Override
	public CommitMessages getMessages() {
		return this.owner.getClientGlobals();
	}

	/**
	 * The method is synchronized so that concurrent first calls share one instance instead of each
	 * building its own.
	 */
	@NotNull
	@Override
	public synchronized RepositoryServices getServices() {
		// The services are bound to this view (its repository's working tree, its display settings
		// and executor) rather than shared by the host; made on first use.
		if (this.services == null) {
			this.services = new ViewServices(this.owner, this);
		}
		return this.services;
	}

	@NotNull
	@Override
	public ClientEnvironmentConfig getEnvironment(boolean accountBound) {
		// A new config is built on every call for the given account flag, with the view's dialog
		// parent.
		return this.owner.createEnvironmentConfig(accountBound, this.getDialogParent());
	}

	@NotNull
	@Override
	public DetachedFetchTracker getFetchTracker() {
		return Assertions.notNull(this.parentContext);
	}

	@NotNull
	@Override
	public DialogParent getDialogParent() {
		return this.repositoryHandle;
	}

	@NotNull
	@Override
	public Display getDisplay() {
		// The display comes from the owner's preferences, not from the view.
		return this.owner.getPreferences().getDisplay();
	}

	@NotNull
	@Override
	public RepoSettings getRepoSettings() {
		return this.options;
	}

	/**
	 * The settings the view's commands run with: the same as getRepoSettings.
	 */
	@NotNull
	@Override
	public RepoSettings getSettings() {
		return this.options;
	}

	/**
	 * Despite the name, the dialog parent of the view's commands: the view's own.
	 */
	@NotNull
	@Override
	public DialogParent getRepositoryPaths() {
		return this.getDialogParent();
	}

	@NotNull
	@Override
	public LastChangedProvider getLastChangedProvider() {
		return this.owner.repoSettings;
	}

	@NotNull
	@Override
	public ActionEnabledCheck getActionEnabledCheck() {
		return this.owner.getHooks();
	}

	@NotNull
	@Override
	public ScanSettings getScanSettings() {
		// The scan settings and the refresh helper below both come from the UI settings of the
		// context's repository.
		return this.owner.context.getRepository().getUiSettings();
	}

	@NotNull
	@Override
	public HealthTracker getHealthTracker(@NotNull CoreRepository gitContext) {
		return this.owner.getRepo(gitContext).getHealthTracker();
	}

	@NotNull
	@Override
	public RefreshHelper getRefreshHelper() {
		return this.owner.context.getRepository().getUiSettings().getRefreshHelper();
	}

	/**
	 * The variables the external tools started from the view are run with: the configured Git and
	 * Mercurial executables and the application's directory.
	 */
	@NotNull
	@Override
	public Map getVariables() {
		return this.getToolPaths().getVariables();
	}

	@Nullable
	@Override
	public String getLabel() {
		// The label and the files also come from a freshly built provider, like the variables.
		return this.getToolPaths().getLabel();
	}

	@NotNull
	@Override
	public Collection getFiles() {
		return this.getToolPaths().getFiles();
	}

	/**
	 * The operation in progress (rebase, merge, cherry-pick) in the repository the view's log
	 * shows, read from its Git directory on each call.
	 */
	@NotNull
	@Override
	public RepositoryState getRepositoryState() {
		// The try-with-resources closes the client environment once the state is read, including
		// on the early returns.
		try (RepositoryClientEnvironment environment = this.settings.createClientEnvironment(this.chooserContext.getRepository())) {
			final LocalGitRepository repository = environment.getRepositoryHandle();
			// The checks run in this order, so a repository that reports more than one operation
			// counts as rebasing first, then merging, then cherry-picking.
			if (repository.isRebasing()) {
				return RepositoryState.REBASING;
			}
			if (repository.isMerging()) {
				return RepositoryState.MERGING;
			}
			return repository.isCherryPicking() ? RepositoryState.CHERRY_PICKING : RepositoryState.NORMAL;
		}
	}

	/**
	 * Built on each call, so the tool variables follow the current settings.
	 */
	private ToolPathsProvider getToolPaths() {
		return new ToolPathsProvider(this.owner.repoSettings, this.owner.services.getApplicationSettings());
	}

	@NotNull
	@Override
	public OperationHost getOperationHost() {
		// The file tree doubles as the operation host.
		return this.getFileTree();
	}

	@NotNull
	@Override
	public FileAccess getFileAccess() {
		return this.owner.getFileAccess();
	}
}
