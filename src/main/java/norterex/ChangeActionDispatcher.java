/*
 * Turns selected commits or files into compare operations and schedules each one on the operation
 * host, so the compare work runs there; every operation shares the one CompareHandler given at
 * construction.
 */
package norterex;

import java.util.List;

/**
 * Actions for creating compare dialogs.
 */
public final class ChangeActionDispatcher {
	private final CompareHandler service;

	private final OperationHost queue;

	public ChangeActionDispatcher(CompareHandler service, OperationHost queue) {
		super();
		this.service = service;
		this.queue = queue;
	}

	public void addChange(CommitInfo commit) {
		addFile(commit.getDataSource());
	}

	public void addChanges(List list) {
		// The raw list is cast unchecked, so each element must be a CommitInfo.
		for (CommitInfo commit : (List<CommitInfo>) list) {
			addChange(commit);
		}
	}

	public void addFile(DataSource source) {
		queue.schedule(new WorkingCopyCompareTask(source, service));
	}

	public void addCompare(DataSource left, boolean leftCurrent, DataSource right, boolean rightCurrent) {
		queue.schedule(new LocalVsLocalCompare(left, leftCurrent, right, rightCurrent, service));
	}

}
