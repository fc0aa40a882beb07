/*
 * Task that reads the name entered in the rename dialog when it runs and hands a rename command
 * for the ref to the operation host, under the name Rename Branch.
 */
package norterex;

class RenameBranchTask extends Task {
	final RenameBranchDialog dialog;
	final OperationHost executor;
	final RootedRepository branch;
	final GitRef node;

	RenameBranchTask(RenameBranchDialog dialog, OperationHost executor, RootedRepository branch, GitRef node) {
		this.dialog = dialog;
		this.executor = executor;
		this.branch = branch;
		this.node = node;
	}

	@Override
	protected void run() {
		String newName = this.dialog.getValue();
		this.executor.execute(new RenameBranchCommand(this.branch, this.node, newName), new TaskName("Rename Branch"));
	}
}
