package norterex;

/**
 * Runs the filter's selection with whatever commit the dialog holds once the task executes.
 */
class SelectCommitTask extends Task {
	/**
	 * Contains the dialog to select a commit.
	 */
	final SelectCommitDialog dialog;

	/**
	 * Contains the commit filter to execute the selection.
	 */
	final AbstractCommitFilter filter;

	/**
	 * Creates a task to execute a selection.
	 */
	SelectCommitTask(AbstractCommitFilter filter, SelectCommitDialog dialog) {
		this.filter = filter;
		this.dialog = dialog;
	}

	@Override
	protected void runTask() {
		// The dialog must have passed validateSelection first, otherwise the selected commit is
		// still null.
		this.filter.selectCommit(this.dialog.getSelectedCommit());
	}

}
