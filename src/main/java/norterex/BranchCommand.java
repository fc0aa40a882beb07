/*
 * Creates a branch by running the branch command with the request's name as its only argument, and
 * reports no progress.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BranchCommand extends GitCommand {

	public BranchCommand(@NotNull final RootedRepository context, @NotNull final GitExecutor executor, @NotNull final com.miratra.util.io.TempFiles tempFiles) {
		super(context, executor, tempFiles);
	}

	public void createBranch(@NotNull final BookmarkRequest request, @NotNull final CommandListener listener) throws OperationFailedException {

		final List<String> args = new ArrayList<String>();
		// Through run, exit codes 0 and 1 return normally and any other code throws.
		args.add(request.getName());
		run("branch", args, listener, ProgressMonitor.NONE);
	}
}
