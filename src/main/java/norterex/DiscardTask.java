package norterex;

import java.util.Collection;
import java.util.List;

/**
 * Internal output task for reverting a set of nodes.
 */
final class DiscardTask extends GroupedChangeOperation {
	public DiscardTask(Collection collection) {
		super(collection);
	}

	@Override
	protected void process(List list, RepositorySession lease, Output output, PathRefreshListener refresh, ProgressDisplay options, ProgressMonitor monitor) throws OperationFailedException {
		LoggerFactory.getLogger("norterex.discard").debug("Discard " + list);

		// discard the changes
		CommandListener listener = output.getMode();
		int flags = lease.getRepository().getModeFlags();
		// The files are reverted to the working directory's parent revision; the output's listener
		// reports the progress.
		lease.getDiscarder().discard(list, flags, listener, options);

		// The working-copy view of the discarded paths is refreshed so it shows their new state.
		refresh.refreshPaths(list, ChangeKind.WORKING, false);
	}
}
