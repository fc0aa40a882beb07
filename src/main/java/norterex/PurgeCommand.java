/*
 * Runs purge on the repository with an empty argument list, using the caller's listener and
 * progress monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;

public final class PurgeCommand extends GitCommand {
	public PurgeCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void purge(
		final @NotNull CommandListener listener,
		final @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {

		final List arguments = new ArrayList();

		run("purge", arguments, listener, progressMonitor);
	}
}
