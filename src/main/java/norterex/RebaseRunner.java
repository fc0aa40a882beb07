package norterex;

/**
 * Runs after the rebase dialog is confirmed and queues its operation under a rebase task name.
 */
class RebaseRunner extends Task {
	final RebaseDialog2 task;
	final FileTree sink;
	final RebaseStarter2 parent;

	RebaseRunner(RebaseStarter2 parent, RebaseDialog2 task, FileTree sink) {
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
