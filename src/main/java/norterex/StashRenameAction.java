/*
 * Log-window action that renames the chosen stash commit to the entered message via
 * StashOperations.renameStash.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StashRenameAction extends CommitFilterAction {
	public StashRenameAction(@NotNull LogWindowSelectionModel commit, @NotNull RepoView commitSource) {
		super(StashTexts.getDropStashName(), new RevertRepoAction(commitSource), commit, commitSource);
	}

	@Override
	protected void applyCommit(@NotNull CommitId commit, @NotNull String message, @NotNull FileNode repo, @NotNull FileTree commits, @NotNull DialogParent dialogs) {
		// The commit source's current status goes along to the rename.
		StashOperations.renameStash(commit, repo, message, getCommitSource().getStatus(), commits, dialogs);
	}
}
