/*
 * History action that cherry-picks the selected commit onto HEAD after a confirmation dialog. It
 * is offered only in a root repository and only for a single graph item with no active item.
 * Confirming runs a CherryPickTask that schedules the command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CherryPickAction extends HistoryAction {
	final ViewHost context;

	public CherryPickAction(final @NotNull ViewState viewState, final @NotNull ViewHost context) {
		super(viewState);
		this.context = context;
		initialize();
	}

	protected boolean isCherryPickable(final @NotNull ViewState viewState) {
		final GraphRef graphItem = viewState.getSingleGraphItem(false);
		if (graphItem == null) {
			return false;
		}

		return (!graphItem.hasActiveItem());
	}

	protected void cherryPick(final @NotNull ViewState viewState) {
		final RepositoryRoot root = viewState.getRoot();
		// Stops silently when the root is excluded from operations in this host; no dialog is
		// shown.
		if (OperationApplicability.isExcluded(root, context)) {
			return;
		}

		final HgChangeset entry = Assertions.requireNonNull(viewState.getSelectedRevision());
		final CommitId oid = entry.getRevision();

		new ConfirmDialog(
				"shCherryPickConfirm",
				CommandLabels.getTitle(),
				"Do you want to cherry-pick?",
				"This will cherry-pick the selected commit onto your HEAD.",
				CommandLabels.getConfirmButton(),
				false,
				context.getDialogParent()).show(new CherryPickTask(this, root, oid));
	}

	protected boolean isEnabledForSelection(final @NotNull ViewState viewState) {
		// Nested repositories are never offered the action, whatever NodeFilter's matchesObject
		// would decide.
		if (!viewState.getRepoRef().isRoot()) {
			return false;
		}
		return super.matchesObject(viewState);
	}

	@Override
	protected boolean accepts(final @NotNull GenericNode node) {
		return isCherryPickable((ViewState)node);
	}

	@Override
	protected boolean matchesObject(final @NotNull Object object) {
		return isEnabledForSelection((ViewState)object);
	}

	@Override
	protected void perform(final @NotNull Object object) {
		cherryPick((ViewState)object);
	}

}
