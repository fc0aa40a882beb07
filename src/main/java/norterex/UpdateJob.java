package norterex;

import java.util.Collection;

/**
 * Actual job for the update operation on a revision in the working directory.
 */
class UpdateJob extends FileDeleteAction {
	final BackgroundContext callback;

	final WorkingCopyUpdateHandler owner;

	UpdateJob(WorkingCopyUpdateHandler owner, OperationHost host, DialogParent context, BackgroundContext callback) {
		super(host, context);
		this.owner = owner;
		this.callback = callback;
	}

	/**
	 * Every delete task this job creates performs an update through UpdateTask.
	 */
	@Override
	protected Command createDeleteTask(Collection collection, boolean reverse, boolean flag) {
		return Command.of(new UpdateTask(this, collection, reverse, flag));
	}
}
