/*
 * Pulls from a source repository given as a string, optionally with --rebase. It runs through
 * runWithExitCodes with an empty exit-code array and the caller's listener and monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;

public final class PullCommand extends GitCommand {
	public PullCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void pull(
		final @NotNull String sourceRepository,
		final boolean rebase,
		final @NotNull CommandListener listener,
		final ProgressDisplay options,
		final ProgressMonitor progressMonitor) throws OperationFailedException {

		final List arguments = new ArrayList();
		// The source goes first, with --rebase after it when requested.
		arguments.add(sourceRepository);
		if (rebase) {
			arguments.add("--rebase");
		}

		runWithExitCodes("pull", arguments, listener, new int[0], progressMonitor);
	}
}
