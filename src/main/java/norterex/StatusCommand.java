/*
 * Decides whether the working tree is clean by running status and checking that nothing was
 * printed to stdout.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

public final class StatusCommand extends GitCommand {

	public StatusCommand(RootedRepository context, GitExecutor executor, com.miratra.util.io.TempFiles tempFiles) {
		super(context, executor, tempFiles);
	}

	public boolean isWorkingTreeClean() throws OperationFailedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		ProcessStreams streams = new CommandStreams(this, out, err);
		int exitCode = execute("status", Collections.<String>emptyList(), streams, ProgressMonitor.NONE, ErrorHandling.DEFAULT);
		// A nonzero exit does not throw: it is only logged at debug level and counts as not clean.
		if (exitCode != 0) {
			log.debug("'status' returned " + exitCode);
			return false;

		} else {
			// Exit 0 with even one byte on stdout, such as a single listed file, means the tree is
			// not clean.
			return out.toByteArray().length == 0;
		}
	}
}
