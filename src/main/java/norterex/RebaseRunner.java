package norterex;

/**
 * Runs after the rebase dialog is confirmed and queues its operation under a rebase task name.
 */
class RebaseRunner extends Task {
	final GitRebaseDialog task;
	final FileTree sink;
	final GitRebaseStarter parent;

	RebaseRunner(GitRebaseStarter parent, GitRebaseDialog task, FileTree sink) {
		this.parent = parent;
		this.task = task;
		this.sink = sink;
	}

	@Override
	protected void run() {
		Operation operation = this.task.buildRebaseOperation();
		// The detail text uses the display name of the rebase context.
		this.sink.execute(
				operation,
				new TaskName(RebaseTexts.getRebaseName())
						.withDetail(I18n.format("git.rebase", parent.owner.context.getDisplayName()))
		);
	}
}
