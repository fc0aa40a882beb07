/*
 * Runs the update for one group of entries by delegating to FileDeleteAction.deleteItems. It
 * passes the session's file service, the reverse and flag values fixed at construction, and the
 * background callback of the owning UpdateJob.
 */
package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Task for an update on a set of resources.
 */
class UpdateTask extends GroupedChangeOperation {
	final boolean reverse;

	final boolean flag;

	final UpdateJob parent;

	UpdateTask(UpdateJob parent, Collection collection, boolean reverse, boolean flag) {
		super(collection);
		this.reverse = reverse;
		this.flag = flag;
		this.parent = parent;
	}

	@Override
	protected void process(List list, RepositorySession lease, Output output, PathRefreshListener refresh, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
		FileDeleteAction.deleteItems(list, reverse, flag, lease.getFileService(), refresh, parent.callback, options,
		    monitor, logger);
	}
}
