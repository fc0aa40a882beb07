/*
 * Stores the confirmed phase in the dialog and re-runs its OK handling, which then skips
 * confirmation and closes.
 */
package norterex;

class ApplyPhaseTask extends Task {
	final ChangesetPhase phase;
	final ChangePhaseDialog dialog;

	ApplyPhaseTask(final ChangePhaseDialog dialog, final ChangesetPhase phase) {
		this.dialog = dialog;
		this.phase = phase;
	}

	@Override
	protected void run() {
		dialog.phase = phase;
		dialog.okPressed();
	}
}
