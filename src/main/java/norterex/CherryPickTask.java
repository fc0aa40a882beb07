/*
 * Task run after the cherry-pick confirmation: it wraps the root and commit id in a
 * CherryPickCommand and schedules it on the action's operation host, titled by CommandLabels.
 */
package norterex;

class CherryPickTask extends Task {
	final RepositoryRoot commit;
	final CommitId branch;
	final CherryPickAction action;

	CherryPickTask(CherryPickAction action, RepositoryRoot commit, final CommitId branch) {
		this.action = action;
		this.commit = commit;
		this.branch = branch;
	}

	@Override
	protected void run() {
		final CherryPickCommand command = new CherryPickCommand(commit, branch);
		action.context.getOperationHost().schedule(command, new TaskName(CommandLabels.getTitle()));
	}
}
