package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Annotator;
import norterex.BlameModel;
import norterex.BlameOpener;
import norterex.BranchesModel;
import norterex.CacheModel;
import norterex.ClientConfig;
import norterex.ClientEnvironmentConfig;
import norterex.ClientEnvironments;
import norterex.ClientFactory;
import norterex.CommandRunner;
import norterex.CommitHolder;
import norterex.CommitId;
import norterex.CommitsModel;
import norterex.CompareHandler;
import norterex.CompareSettings;
import norterex.ContextProvider;
import norterex.DataSource;
import norterex.DialogParent;
import norterex.Dialogs;
import norterex.DiffModel;
import norterex.FileLoader;
import norterex.FilesModel;
import norterex.OperationFailedException;
import norterex.GitRevision;
import norterex.HooksModel;
import norterex.IconProvider;
import norterex.JobContext;
import norterex.LabelResolver;
import norterex.LastChangedProvider;
import norterex.LaunchContexts;
import norterex.MenuSetup;
import norterex.MissingCredentialsException;
import norterex.ModelCache;
import norterex.RebaseModel;
import norterex.RepoServices;
import norterex.RepoSettings;
import norterex.BackgroundContext;
import norterex.RootedRepository;
import norterex.RepositoryClientEnvironment;
import norterex.RepositoryIconProvider;
import norterex.WorkingTreeLocation;
import norterex.ResourceManager;
import norterex.StatusModel;
import norterex.TagsModel;
import norterex.TaskRunner;
import norterex.ToolConfig;
import norterex.UsageStats;
import norterex.UsersModel;
import norterex.ViewProvider;
import norterex.ViewRefresher;
import norterex.WorkingTreeModel;

/**
 * The services of the Git blame windows of one repository, e.g. a blame opened from the command
 * line without a repository window: the models of the repository and what the application's
 * Git context shares with all windows. The client environments are opened from that context, and
 * blaming again at another commit opens a new blame window with these services. The tag, diff,
 * file, commit, user, cache, rebase and hook models hold no state, so this object stands for them
 * itself.
 */
public final class BlameServices implements RepoServices, ClientFactory, BlameOpener, ModelCache, TagsModel, DiffModel, FilesModel, CommitsModel,
                                            UsersModel, CacheModel, RebaseModel, HooksModel {
	private final RepoContext context;
	private final RootedRepository repository;
	private final BranchesModel branches;
	/** Blames no file until a window blames one. */
	private final BlameModel blame = new BlameModel();
	private final CommandRunner commandRunner = new CommandRunner();
	/** Made on first use. */
	private WorkingTreeModel workingTree;

	BlameServices(@NotNull final RepoContext context, @NotNull final RootedRepository repository) {
		this.context = context;
		this.repository = repository;
		this.branches = new BranchesModel(context);
	}

	// RepositoryServices

	@Override
	public LastChangedProvider settings() {
		return this.context.getLastChangedProvider();
	}

	@NotNull
	@Override
	public MenuSetup history() {
		return this.context.getMenuSetup();
	}

	@NotNull
	@Override
	public BranchesModel branches() {
		return this.branches;
	}

	@NotNull
	@Override
	public ContextProvider remotes() {
		return this.context.getContextProvider();
	}

	@NotNull
	@Override
	public TagsModel tags() {
		return this;
	}

	@NotNull
	@Override
	public CompareSettings stash() {
		return this.context.getCompareSettings();
	}

	@NotNull
	@Override
	public IconProvider submodules() {
		return RepositoryIconProvider.INSTANCE;
	}

	/**
	 * The working tree model of the repository, as it stands before it is scanned.
	 */
	@NotNull
	@Override
	public synchronized WorkingTreeModel workingTree() {
		if (this.workingTree == null) {
			this.workingTree = WorkingTreeModel.create(WorkingTreeLocation.of(new ClientConfig(this.repository.getPath())), null);
		}
		return this.workingTree;
	}

	@NotNull
	@Override
	public ViewRefresher index() {
		return this.context.getRepoSettingsView();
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
		return this.context.getCompareHandler();
	}

	@NotNull
	@Override
	public FileLoader fileLoader() {
		return this.context.getFileLoader();
	}

	@NotNull
	@Override
	public BackgroundContext getWorkspace() {
		return this.context.getActionSet();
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

	@NotNull
	@Override
	public BlameModel blame() {
		return this.blame;
	}

	@NotNull
	@Override
	public CacheModel cache() {
		return this;
	}

	@NotNull
	@Override
	public ToolConfig merge() {
		return this.context.getToolConfig();
	}

	@NotNull
	@Override
	public RebaseModel rebase() {
		return this;
	}

	@NotNull
	@Override
	public StatusModel status() {
		return this.context.getDialogs();
	}

	@NotNull
	@Override
	public HooksModel hooks() {
		return this;
	}

	@NotNull
	@Override
	public CommandRunner getCommandRunner() {
		return this.commandRunner;
	}

	// RepoServices

	/** Names the repositories by their project names, as the menus do. */
	@NotNull
	@Override
	public LabelResolver getViewState() {
		return this.context.services.getPersistence().getMenuFactory().getProjectNameResolver();
	}

	@NotNull
	@Override
	public ModelCache getModelCache() {
		return this;
	}

	@NotNull
	@Override
	public UsageStats getUsageStats() {
		return this.context.getUsageStats();
	}

	@NotNull
	@Override
	public ClientFactory getLogger() {
		return this;
	}

	/** The opening of a blame window is counted in the usage statistics. */
	@NotNull
	@Override
	public UsageStats getIndexService() {
		return this.context.getUsageStats();
	}

	@NotNull
	@Override
	public ViewProvider getConfig() {
		return this.context;
	}

	@NotNull
	@Override
	public CompareHandler getCompareHandler() {
		return this.context.getCompareHandler();
	}

	@NotNull
	@Override
	public RepoContext getRepoView() {
		return this.context;
	}

	@NotNull
	@Override
	public CompareHandler getWindowManager() {
		return this.context.getCompareHandler();
	}

	@NotNull
	@Override
	public TaskRunner getTaskRunner() {
		return this.context.services.getCommandRegistry();
	}

	@NotNull
	@Override
	public BlameOpener getRefService() {
		return this;
	}

	// ClientFactory

	@NotNull
	@Override
	public RepositoryClientEnvironment openEnvironment(@NotNull final RootedRepository repository, final int priority, final boolean background,
	                                                  @Nullable final DialogParent parent) throws OperationFailedException {
		return new ClientEnvironments(this.context.getClientEnvironment(), background, parentOrDefault(parent))
			.createClientEnvironmentWithPriority(repository, priority);
	}

	@NotNull
	@Override
	public ClientEnvironmentConfig getClient(final boolean background, @Nullable final DialogParent parent) {
		return this.context.getClientEnvironment().createClientEnvironmentGlobals();
	}

	// BlameOpener

	/**
	 * Blames the file at the commit in the background and opens a new blame window with these
	 * services; failures are shown over the settings' dialog parent, a cancel ends silently.
	 */
	@Override
	public void annotate(@NotNull final DataSource source, @NotNull final CommitHolder commit, @NotNull final JobContext job,
	                     @NotNull final RepoSettings settings) {
		final DialogParent parent = settings.getDialogParent();
		this.context.getTaskExecutor().execute(() -> {
			try {
				final GitRevision revision = commit.getCommit();
				final CommitId start;
				try (RepositoryClientEnvironment environment = openEnvironment(source.getRepository(), 0, true, parent)) {
					start = revision != null ? environment.getRepositoryHandle().resolveRevision(revision) : null;
				}
				Annotator.annotate(source, start, this, job.getOptions(), job.getMonitor(), parent);
			}
			catch (final MissingCredentialsException e) {
				// cancelled
			}
			catch (final OperationFailedException e) {
				ResourceManager.runInUi(() -> Dialogs.showError(null, "Blame", "Blaming " + source.getName() + " failed.", e.getMessage(), false, parent));
			}
		});
	}

	@NotNull
	private static DialogParent parentOrDefault(@Nullable final DialogParent parent) {
		return parent != null ? parent : LaunchContexts.getDefault().getLaunchContext();
	}
}
