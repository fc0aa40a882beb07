/*
 * Action that drops one stash commit: applyCommit receives the commit and hands it on to the stash
 * operations.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DropStashAction extends CommitFilterAction {
	public DropStashAction(@NotNull LogWindowSelectionModel commit, @NotNull RepoView commitSource) {
		super(StashTexts.getDropStashName(), new CherryPickRepoAction(commitSource), commit, commitSource);
	}

	@Override
	protected void applyCommit(@NotNull CommitId commit, @NotNull String message, @NotNull FileNode repo, @NotNull FileTree commits, @NotNull DialogParent dialogs) {
		// The stash operations take a list, so the single commit is wrapped in a one-element list.
		List SelectionState = Collections.singletonList(commit);
		StashOperations.dropStashCommits(SelectionState, repo, commits, dialogs);
	}
}
