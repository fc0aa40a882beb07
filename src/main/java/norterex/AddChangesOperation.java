package norterex;

import java.util.Collection;
import java.util.List;

final class AddChangesOperation extends GroupedChangeOperation {
	public AddChangesOperation(Collection changes) {
		super(changes);
	}

	@Override
	protected void process(List paths,
						   RepositorySession session,
						   Output output,
						   PathRefreshListener refreshListener,
						   ProgressDisplay options,
						   ProgressMonitor monitor)
		throws OperationFailedException {
		// Log locally.
		logger.info("Add " + paths);
		// The caller's commit options are passed on to the add command.
		session.getCommands().add(paths, output.getMode(), options);
	}
}
