/*
 * Task run from the phase dialog that builds a ChangePhaseOperation for the selected commit and
 * schedules it on the action's operation host under the name Change Phase.
 */
package norterex;

class ChangePhaseTask extends Task {
	final ViewState view;
	final HgChangeset entry;
	final ChangePhaseDialog dialog;
	final ChangePhaseAction action;

	ChangePhaseTask(ChangePhaseAction action, final ViewState view, final HgChangeset entry, final ChangePhaseDialog dialog) {
		this.action = action;
		this.view = view;
		this.entry = entry;
		this.dialog = dialog;
	}

	@Override
	protected void run() {
		// The phase is read from the dialog when the task runs, not when the task is built.
		ChangePhaseOperation nextItem = new ChangePhaseOperation(
				view.getRoot(),
				entry.getRevision(),
				dialog.getPhase());
		action.context.getOperationHost().schedule(nextItem, new TaskName("Change Phase"));
	}
}
