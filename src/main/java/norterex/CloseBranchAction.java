/*
 * History action that closes a Mercurial branch head after confirmation. It is offered only for a
 * single graph item that has a commit id and info, no active item and exactly one branch.
 * Confirming runs a CloseBranchTask for the view's root and that commit.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class CloseBranchAction extends HistoryAction {
	final ViewHost context;

	public CloseBranchAction(final @NotNull ViewState viewState, final @NotNull ViewHost context) {
		super(viewState);
		this.context = context;
		initialize();
	}

	protected boolean isCloseBranchable(final @NotNull ViewState viewState) {
		final GraphRef graphItem = viewState.getSingleGraphItem(false);
		if (graphItem == null) {
			return false;
		}

		if (graphItem.getCommitId() == null) {
			return false;
		}

		if (graphItem.getInfo() == null) {
			return false;
		}

		if (graphItem.hasActiveItem()) {
			return false;
		}

		final Set<?> branches = graphItem.getBranches(false);
		// Example: a head on two branches, or on none, is rejected.
		if (branches.size() != 1) {
			return false;
		}

		return true;
	}

	protected void closeBranch(final @NotNull ViewState viewState) {
		final DialogParent parent = context.getDialogParent();

		// The graph item is looked up again here; the requireNonNull calls below rely on it still
		// passing the checks in isCloseBranchable.
		final GraphRef graphItem = viewState.getSingleGraphItem(false);
		if (graphItem == null) {
			return;
		}

		final CommitId commit = Assertions.requireNonNull(graphItem.getCommitId());
		final RepositoryRoot root = viewState.getRoot();
		new ConfirmDialog(
				"shLogCloseHeadConfirm",
				Messages.getTitle(),
				"Do you want to close head revision " + Assertions.requireNonNull(graphItem.getInfo()).getNumber() + "?",
				"Mercurial branches are not deleted, but closed.\n\nTo reopen a closed branch switch to this branch and commit.",
				"Close Branch",
				false,
				parent).show(new CloseBranchTask(this, root, commit));
	}

	@Override
	protected boolean accepts(final @NotNull GenericNode node) {
		return isCloseBranchable((ViewState)node);
	}

	@Override
	protected void perform(final @NotNull Object object) {
		closeBranch((ViewState)object);
	}

}
