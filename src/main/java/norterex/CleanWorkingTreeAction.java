/*
 * Reads the clean options and schedules a CleanWorkingTreeOperation on the session's file tree.
 * The same TaskName goes to both the operation and the schedule call, so the operation can clear
 * its success message.
 */
package norterex;

class CleanWorkingTreeAction extends Task {

	final CleanOptions repository;
	final FileNode repositoryRef;
	final CleanContext context;

	CleanWorkingTreeAction(CleanContext context, CleanOptions repository,
			FileNode repositoryRef) {
		this.context = context;
		this.repository = repository;
		this.repositoryRef = repositoryRef;
	}

	@Override
	protected void run() {
		// Both flags are read once here, so later option changes do not affect an operation that
		// is already scheduled.
		boolean onlyIgnored = repository.isRemoveOnlyIgnored();
		boolean untrackedDirectories = repository.isRemoveUntrackedDirs();

		TaskName progress = new TaskName("Clean Working Tree");
		context.session.getFileTree().schedule(new CleanWorkingTreeOperation(this, this.repositoryRef, onlyIgnored, untrackedDirectories, progress), progress);
	}
}
