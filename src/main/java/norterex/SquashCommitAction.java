/*
 * Editor dialog action labelled with the modify-split text. Its enablement and its squash step are
 * both delegated to a SquashHelper built from the repository view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SquashCommitAction extends EditorDialog {
	private final SquashHelper squashHelper;

	public SquashCommitAction(@NotNull LogWindowSelectionModel commit, @NotNull PushedCommitsChecker checker, @NotNull RepoView repositoryContext) {
		super(RebaseTexts.getModifySplitLabel(), commit, repositoryContext, checker);
		squashHelper = new SquashHelper(repositoryContext);
	}

	@Override
	protected boolean isEnabled(@NotNull LogCommitSelection state) {
		return squashHelper.isEnabled(state);
	}

	@Override
	protected void performSquash(@NotNull LogCommitSelection state) {
		squashHelper.performSquash(state);
	}
}
