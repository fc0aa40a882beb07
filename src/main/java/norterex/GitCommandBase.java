/*
 * Holds the executor and wraps each process run with output recording, so a failing command
 * becomes an exception built from what it printed. run accepts only the default exit codes, and
 * runWithExitCodes lets callers accept more.
 */
package norterex;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class GitCommandBase {

	private final GitExecutor executor;

	protected GitCommandBase(@NotNull final GitExecutor executor) {
		this.executor = executor;
	}

	protected final int run(String command, List<String> args, @NotNull CommandListener listener, ProgressMonitor monitor) throws OperationFailedException {
		final int[] processExitCodes = new int[0];
		return runWithExitCodes(command, args, listener, processExitCodes, monitor);
	}

	protected final int runWithExitCodes(String command, List<String> args, @NotNull CommandListener listener, int[] processExitCodes, ProgressMonitor monitor) throws OperationFailedException {

		CommandOutputRecorder sink = new ReportingMessageSink(this, listener);
		final CommandListener adaptedListener = ProcessMonitors.create(sink);
		final ProcessStreams streams = new ProcessStreamAdapter(adaptedListener);
		final int exitCode = execute(command, args, streams, monitor, adaptedListener);

		// 0 always passes, and a code found in processExitCodes passes too; binarySearch needs
		// that array sorted. Otherwise exit 1 finishes the listener and is returned, and any other
		// code throws. For example, with {2}, exit 2 returns 2 and exit 3 throws.
		if (exitCode != 0 && Arrays.binarySearch(processExitCodes, exitCode) < 0) {
			if (exitCode != 1) {
				throw sink.createException(command, exitCode);
			} else {
				adaptedListener.finish();
			}
		}

		return exitCode;
	}

	/**
	 * Passes the streams and error handling straight to the executor without checking exit codes,
	 * so callers such as StatusCommand read the code themselves.
	 */
	protected final int execute(String command, List<String> args, ProcessStreams streams, ProgressMonitor monitor, ErrorHandling errorHandling) throws OperationFailedException {
		return executor.execute(command, args, streams, errorHandling, monitor);
	}
}
