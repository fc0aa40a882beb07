package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.BlameModel;
import norterex.BranchesModel;
import norterex.CacheModel;
import norterex.ClientConfig;
import norterex.CommandRunner;
import norterex.CommitsModel;
import norterex.CompareHandler;
import norterex.CompareSettings;
import norterex.ContextProvider;
import norterex.DiffModel;
import norterex.FileLoader;
import norterex.FilesModel;
import norterex.HooksModel;
import norterex.IconProvider;
import norterex.LastChangedProvider;
import norterex.MenuSetup;
import norterex.RebaseModel;
import norterex.RepoView;
import norterex.BackgroundContext;
import norterex.RepositoryIconProvider;
import norterex.WorkingTreeLocation;
import norterex.RepositoryServices;
import norterex.StatusModel;
import norterex.TagsModel;
import norterex.ToolConfig;
import norterex.UsersModel;
import norterex.ViewRefresher;
import norterex.WorkingTreeModel;

/**
 * The models and services of one repository view: the view's own (its display settings, its
 * executor, the working tree and blame models of its repository) and those its repository context
 * shares with all views (the branches model among them). The tag, diff, file, commit, user, cache, rebase and
 * hook models hold no state apart from the view, so this object stands for them itself.
 */
final class ViewServices implements RepositoryServices, TagsModel, DiffModel, FilesModel, CommitsModel, UsersModel, CacheModel, RebaseModel, HooksModel {
	private final RepoContext context;
	private final RepoView view;
	private final BranchesModel branches;
	/** Blames no file until the view blames one. */
	private final BlameModel blame = new BlameModel();
	private final CommandRunner commandRunner = new CommandRunner();
	/** Made on first use, for the repository the view's log shows. */
	private WorkingTreeModel workingTree;

	ViewServices(@NotNull final RepoContext context, @NotNull final RepoView view) {
		this.context = context;
		this.view = view;
		this.branches = new BranchesModel(context);
	}

	@Override
	public LastChangedProvider settings() {
		return this.view.getLastChangedProvider();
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

	/**
	 * The icons of the entries the view lists, by their file status.
	 */
	@NotNull
	@Override
	public IconProvider submodules() {
		return RepositoryIconProvider.INSTANCE;
	}

	/**
	 * The working tree model of the view's repository, as it stands before the view scans it.
	 */
	@NotNull
	@Override
	public synchronized WorkingTreeModel workingTree() {
		if (this.workingTree == null) {
			this.workingTree = WorkingTreeModel.create(WorkingTreeLocation.of(new ClientConfig(this.view.getChooserContext().getRepository().getRoot())), null);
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
		return this.view.getActionSet();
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

	/**
	 * The registered repositories, whose listeners hear when the repository tree changes.
	 */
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

	/**
	 * Runs the processes of the view's commands (through its static methods).
	 */
	@NotNull
	@Override
	public CommandRunner getCommandRunner() {
		return this.commandRunner;
	}
}
