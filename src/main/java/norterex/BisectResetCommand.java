/*
 * Resets a repository's bisect by running a reset task through the task executor, then reports a
 * bisect change to the listener so dependent views can refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets the bisect of a repository.
 */
public final class BisectResetCommand extends RepositoryCommand {
	public BisectResetCommand(RootedRepository contextRepository) {
		super(contextRepository);
	}

	@Override
	@Nullable
	protected Result perform(@NotNull DataSource data, @NotNull RepositoryClientEnvironment clientEnv,
							 @NotNull Output output, @NotNull OperationChangeListener repoListener,
							 @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
		LOG.debug("Bisect " + data + " reset");
		TaskExecutor.execute(new BisectResetTask(this, clientEnv), ExecutionMode.on, clientEnv, null, output,
				repoListener, options, monitor);

		// This comes after execute, so if the reset task throws OperationFailedException,
		// listeners are never told of a change; the command itself yields no result.
		repoListener.notifyChanged(data, ChangeKind.BISECT, false);

		return null;
	}
}
