/*
 * Wraps three runs: a graft of one given revision, a graft --continue to resume, and a clean
 * update of the working directory. The graft forces the internal merge tool through --config. Each
 * method builds its arguments fresh and hands them to the inherited run with the caller's listener
 * and monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;

public final class GraftCommand extends GitCommand {

	public GraftCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void graftRevision(
		final @NotNull CommitId revisionOrBranch,
		final @NotNull CommandListener listener,
		final @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add("--verbose");
		arguments.add("--config");
		// The --config override applies to this run only, so a configured external merge tool is
		// not used while grafting.
		arguments.add("ui.merge=internal:merge");
		arguments.add(revisionOrBranch.getId());

		run("graft", arguments, listener, progressMonitor);
	}

	public void graftContinue(
		final @NotNull CommandListener listener,
		final @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add("--verbose");
		arguments.add("--continue");

		run("graft", arguments, listener, progressMonitor);
	}

	public void updateClean(
		final @NotNull CommandListener listener,
		final @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {

		final List arguments = new ArrayList();
		arguments.add("--clean");
		// The target '.' is the working directory's parent revision, and --clean discards local
		// changes while updating to it.
		arguments.add(".");
		run("update", arguments, listener, progressMonitor);
	}
}
