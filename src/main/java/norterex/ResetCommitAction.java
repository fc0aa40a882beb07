/*
 * Commit filter action named with the apply-stash text. It applies the resolved commit as a stash
 * through StashOperations and uses ResetRepoAction as its matcher.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ResetCommitAction extends CommitFilterAction {
	public ResetCommitAction(@NotNull LogWindowSelectionModel commit, @NotNull RepoView commitSource) {
		super(StashTexts.getApplyStashName(), new ResetRepoAction(commitSource, commit), commit, commitSource);
	}

	@Override
	protected void applyCommit(@NotNull CommitId commit, @NotNull String message, @NotNull FileNode repo, @NotNull FileTree commits, @NotNull DialogParent dialogs) {
		StashOperations.applyStash(commit, repo, false, getCommitSource().getCommits(), commits, dialogs);
	}

	@Override
	protected boolean isVisible(FileNode repo) {
		// A rebase state with an amend head makes this return false before the base check by
		// action name runs.
		RebaseState rebaseState = repo.getRebaseState();
		if ((rebaseState != null) && (rebaseState.getAmendHead() != null)) {
			return false;
		}
		return super.isVisible(repo);
	}
}
