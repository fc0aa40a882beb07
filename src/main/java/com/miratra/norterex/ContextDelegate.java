/*
 * Adapts one RepoContext to the many interfaces the UI and task code ask for, forwarding each call
 * either to that RepoContext or to the WorkspaceServices it returned at construction. UI flags
 * come from the repository's UI settings, and filter, view and path state come from the remote
 * config. Push options come from the global Settings or from a repository's own git config. Apart
 * from those two references the object keeps no state, so each answer reflects whatever the
 * underlying objects hold at call time.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.BugtrackerHost;
import norterex.CompareHandler;
import norterex.DataSource;
import norterex.FilterState;
import norterex.FormatContext;
import norterex.GitTextFormat;
import norterex.IndexEditorCompare;
import norterex.IndexEditorFactory;
import norterex.LastRemoteBranchStore;
import norterex.ConflictSolveHandler;
import norterex.PanelContext;
import norterex.PanelContextFactory;
import norterex.ParentNode;
import norterex.RecentPathsSettings;
import norterex.PushMode;
import norterex.PushOptions;
import norterex.RepoRoot;
import norterex.FileNode;
import norterex.ToolLauncher;
import norterex.Settings;
import norterex.Preferences;
import norterex.RootedRepository;
import norterex.WorkspaceAccess;
import norterex.RepoPreferences;
import norterex.StashHolder;
import norterex.StashSettings;
import norterex.SyncSettings;
import norterex.ActionEnabledCheck;
import norterex.TaskState;
import norterex.TaskStateContext;
import norterex.UiSettingsView;

public final class ContextDelegate implements FormatContext, TaskStateContext, PanelContextFactory, SyncSettings, StashHolder, WorkspaceAccess, PushOptions, ParentNode {
	/**
	 * Read from the delegate once in the constructor. Methods using this field keep that instance,
	 * whereas the null branch of getPanelContext and getSettings call delegate.getContext() again
	 * on every call.
	 */
	private final WorkspaceServices context;
	private final RepoContext delegate;

	public ContextDelegate(@NotNull RepoContext delegate) {
		this.delegate = delegate;
		this.context = delegate.getContext();
	}

	@Override
	@NotNull
	public GitTextFormat getTextFormat(@NotNull DataSource dataSource, boolean infoOnChanges) {
		return this.delegate.getTextFormat(dataSource, infoOnChanges);
	}

	@Override
	@NotNull
	public TaskState getRepositoryState(@NotNull RootedRepository localRepositoryNode) {
		return this.delegate.findTaskState(localRepositoryNode);
	}

	@Override
	@NotNull
	public PanelContext getPanelContext(@Nullable RootedRepository localRepositoryNode) {
		// With a repository, its push settings serve as the last remote branch store; with null,
		// the task runner of the services object takes that role, so a panel context can be built
		// even without a repository.
		LastRemoteBranchStore lastRemoteBranchStore = localRepositoryNode != null ? this.delegate.getRepositorySettings(localRepositoryNode).getPushSettings() : this.delegate.getContext().getTaskRunner();
		return new PanelContext(lastRemoteBranchStore, this.context.getRepository().getUiSettings());
	}

	@Override
	@NotNull
	public ActionEnabledCheck getSettings() {
		return this.delegate.getContext().getRepository().getUiSettings();
	}

	@Override
	@NotNull
	public FilterState getFilterState() {
		return this.context.getRemoteConfig().getFilterState();
	}

	@Override
	public StashSettings getStash() {
		return this.delegate.getStash();
	}

	@Override
	public boolean isAutoCommit() {
		return this.context.getRepository().getUiSettings().isAutoCommit();
	}

	@Override
	public boolean isPushFirst() {
		// Push-first is kept in the UI settings' auto-refresh flag, so this getter and the setter
		// below read and write that same flag.
		return this.context.getRepository().getUiSettings().isAutoRefresh();
	}

	@Override
	public void setPushFirst(boolean pushFirst) {
		this.context.getRepository().getUiSettings().setAutoRefresh(pushFirst);
	}

	@Override
	public RepoPreferences getPreferences() {
		return this.context.getRepository().getUiSettings();
	}

	@Override
	@NotNull
	public BugtrackerHost getContext() {
		// Hands back the RepoContext itself, typed as its BugtrackerHost interface.
		return this.delegate;
	}

	@NotNull
	public Preferences getViewState() {
		return this.context.getRemoteConfig().getViewState();
	}

	/**
	 * All four getters return the same session object, each seen through a different
	 * interface.
	 */
	@NotNull
	public CompareHandler getCompareHandler() {
		return this.delegate.getSession();
	}

	@NotNull
	public ConflictSolveHandler getConflictSolveHandler() {
		return this.delegate.getSession();
	}

	@NotNull
	public ToolLauncher getToolLauncher() {
		return this.delegate.getSession();
	}

	@NotNull
	public IndexEditorFactory getIndexEditorFactory() {
		return this.delegate.getSession();
	}

	/**
	 * The push mode of the "push.mode" setting (off, withLease or overwrite); off when unset or
	 * unknown.
	 */
	@Override
	@NotNull
	public PushMode getMode() {
		// When no value is stored, the default is the name of off, so the loop below matches off.
		final String mode = Settings.getString("push.mode", PushMode.off.name());
		for (PushMode value : PushMode.values()) {
			// Matching trims the value and ignores case, so a stored " OFF " still selects off.
			// The first constant whose name matches wins, and any value that matches none falls
			// through to off.
			if (value.name().equalsIgnoreCase(mode.trim())) {
				return value;
			}
		}
		return PushMode.off;
	}

	/**
	 * Whether pushes ask about a repository's pre-push hook ("push.askPrePushHook", on by default).
	 */
	@Override
	public boolean getFlags() {
		return Settings.getBoolean("push.askPrePushHook", true);
	}

	/**
	 * Whether the repository's git config sets up the upstream when pushing (push.autoSetupRemote).
	 */
	@Override
	public boolean getFlags(@NotNull RepoRoot root) {
		// Only a FileNode root has a git config to read, so any other root gives false without a
		// lookup. The call reads key autoSetupRemote in section push with no subsection,
		// defaulting to false.
		return root instanceof FileNode && ((FileNode) root).getConfig().getBoolean("push", null, "autoSetupRemote", false);
	}

	@Override
	@NotNull
	public RecentPathsSettings getPathResolver() {
		// The path resolver handed out is the remote config's column state.
		return this.context.getRemoteConfig().getColumnState();
	}
}
