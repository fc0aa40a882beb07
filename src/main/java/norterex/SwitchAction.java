/*
 * History action that switches to the branch state selected in the view. Both the checks and the
 * switch are delegated to SwitchBranchAction's static helpers, which receive the view's branches
 * state and, for the switch, the host's operation host and dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SwitchAction extends HistoryAction {
	private final ViewHost context;

	public SwitchAction(final @NotNull ViewState viewState, final @NotNull ViewHost context) {
		super(viewState);
		this.context = context;
		initialize();
		// super.setTitle is called directly because this class's setTitle ignores every call, so
		// the title stays fixed at Switch.
		super.setTitle(Messages.get("Switch"));
	}

	@Override
	public void setTitle(final String title) { // keeps the fixed title set in the constructor
	}

	protected boolean canSwitch(final @NotNull ViewState viewState) {
		return SwitchBranchAction.canSwitch(viewState.getBranchesState());
	}

	protected boolean isSwitchTarget(final @NotNull ViewState viewState) {
		return SwitchBranchAction.hasChanges(viewState.getBranchesState());
	}

	protected void switchTo(final @NotNull ViewState viewState) {
		SwitchBranchAction.switchTo(
				viewState.getBranchesState(),
				context.getOperationHost(), context.getDialogParent());
	}

	@Override
	protected boolean accepts(final @NotNull GenericNode node) {
		return canSwitch((ViewState)node);
	}

	@Override
	protected boolean matchesObject(final @NotNull Object object) {
		// Matching uses hasChanges, separately from accepts, which uses canSwitch.
		return isSwitchTarget((ViewState)object);
	}

	@Override
	protected void process(final @NotNull Object object) {
		switchTo((ViewState)object);
	}
}
