/*
 * Runs a bisect reset for the repository of a BisectResetCommand, passing the output's mode to the
 * bisect command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ends the bisect of the command's repository and returns to the commit checked out before.
 */
final class BisectResetTask extends RepositoryTask {

	private final RepositoryClientEnvironment environment;

	BisectResetTask(@NotNull BisectResetCommand command, @NotNull RepositoryClientEnvironment environment) {
		super(command.getRepository());
		this.environment = environment;
	}

	@Override
	@Nullable
	protected Result execute(@NotNull DataSource source, @NotNull RepositoryClientEnvironment clientEnv, @NotNull Output output,
							 @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options,
							 @NotNull ProgressMonitor monitor) throws OperationFailedException {
		// Uses the environment given to the constructor rather than clientEnv, and returns null,
		// so the task reports no result.
		environment.newBisectCommand().reset(output.getMode());
		return null;
	}
}
