/*
 * Runs a merge with the internal merge tool forced for this invocation. It adds --force when asked
 * and names the given revision as the merge target when one is supplied.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeCommand extends GitCommand {

	public MergeCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void merge(
		final @Nullable CommitId tip,
		final boolean forceMerge,
		final @NotNull CommandListener listener,
		final @NotNull ProgressDisplay options,
		final @NotNull ProgressMonitor monitor) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add("--verbose");
		arguments.add("--config");
		arguments.add("ui.merge=internal:merge");
		if (forceMerge)
			arguments.add("--force");
		// With a null tip no revision argument is added, leaving the target to the command's
		// default.
		if (tip != null)
			arguments.add(tip.getId());

		run("merge", arguments, listener, monitor);
	}
}
