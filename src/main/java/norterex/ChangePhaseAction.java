/*
 * Offers a phase change for the selected commit whenever the view has a single graph item. It
 * opens a phase dialog seeded with the commit's current phase, and hands it a task that schedules
 * the change once the dialog runs it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ChangePhaseAction extends HistoryAction {
	final ViewHost context;

	public ChangePhaseAction(final @NotNull ViewState viewState, final @NotNull ViewHost context) {
		super(viewState);
		this.context = context;
		initialize();
	}

	protected boolean hasBranchInfo(final @NotNull ViewState viewState) {
		final GraphRef graphItem = viewState.getSingleGraphItem(false);
		return graphItem != null;
	}

	protected void changePhase(final @NotNull ViewState viewState) {
		// requireNonNull assumes a revision is selected whenever accepts has let the action run.
		final HgChangeset entry = Assertions.requireNonNull(viewState.getSelectedRevision());

		final ChangePhaseDialog dialog = new ChangePhaseDialog(entry.getChanges(), context.getDialogParent());

		final ChangePhaseTask nextItem = new ChangePhaseTask(this, viewState, entry, dialog);
		dialog.show(nextItem);
	}

	@Override
	protected boolean accepts(@NotNull final GenericNode node) {
		return hasBranchInfo((ViewState)node);
	}

	@Override
	protected void perform(final @NotNull Object object) {
		changePhase((ViewState)object);
	}
}
