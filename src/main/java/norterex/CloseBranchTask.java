package norterex;

class CloseBranchTask extends Task {
	final RootedRepository repository;
	final CommitId branch;
	final CloseBranchAction action;

	CloseBranchTask(CloseBranchAction action, RootedRepository repository, final CommitId branch) {
		this.action = action;
		this.repository = repository;
		this.branch = branch;
	}

	/**
	 * Hands the repository and commit to CloseBranchOperation through the action's executor.
	 */
	@Override
	protected void run() {
		action.context.getOperationHost().schedule(new CloseBranchOperation(repository, branch), new TaskName("Close Branch"));
	}
}
