/*
 * Describes an executable command: it reports a set of names and runs with a context, output,
 * change listener, progress display and monitor, returning a result or null. The static of wraps
 * an Operation so it fits wherever a Command is expected.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Command {
	/**
	 * One logger named norterex.command, shared through the interface.
	 */
	JdkLogger LOG = LoggerFactory.getLogger("norterex.command");

	@NotNull
	Set getCommandNames();

	@Nullable
	Result execute(@NotNull Object context, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException;

	/**
	 * The operation as a command (same shape): it runs on the repositories it names.
	 */
	@NotNull
	static Command of(@NotNull Operation operation) {
		return new Command() {
			@NotNull
			@Override
			public Set getCommandNames() {
				return operation.getRepositoryNames();
			}

			@Nullable
			@Override
			public Result execute(@NotNull Object context, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
				return operation.execute(context, output, changeListener, commitOptions, progressMonitor);
			}
		};
	}
}
