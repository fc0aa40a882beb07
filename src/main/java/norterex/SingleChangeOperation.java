package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Defines the skeletal implementation of commands which run on a single change.
 */
public abstract class SingleChangeOperation
	extends GroupedChangeOperation
{
	protected SingleChangeOperation(@NotNull DataSource dataSource) {
		super(Collections.singleton(dataSource));
	}

	@Override
	protected final void process(List paths, RepositorySession session, Output output, PathRefreshListener mockListener, ProgressDisplay options, ProgressMonitor monitor)
		throws OperationFailedException {
		// Only one change is passed in, so exactly one path must reach this point.
		Assertions.check(paths.size() == 1);
		processSingle((RepoPath)paths.get(0), session, output, mockListener, options, monitor);
	}

	/**
	 * Run this operation on the single path.
	 * @param path The path in the repository to process.
	 * @param session The repository session.
	 * @param output The data consumer.
	 * @param mockListener The listener for refresh notifications.
	 * @param options The options.
	 * @param monitor The progress monitor.
	 * @throws norterex.OperationFailedException IO problems.
	 */
	protected abstract void processSingle(RepoPath path,
										  RepositorySession session,
										  Output output,
										  PathRefreshListener mockListener,
										  ProgressDisplay options,
										  ProgressMonitor monitor)
		throws OperationFailedException;
}
