package norterex;

class CloseBranchTask extends Task {
	final Repository7 repository;
	final CommitId branch;
	final CloseBranchAction action;

	CloseBranchTask(CloseBranchAction action, Repository7 repository, final CommitId branch) {
		this.action = action;
		this.repository = repository;
		this.branch = branch;
	}

	/**
	 * Hands the repository and commit to CloseBranchTask2 through the action's executor.
	 */
	@Override
	protected void run() {
		action.context.getOperationHost().schedule(new CloseBranchTask2(repository, branch), new TaskName("Close Branch"));
	}
}
