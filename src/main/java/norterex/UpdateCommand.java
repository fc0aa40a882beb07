/*
 * Updates the working copy to a revision by running the update command with --verbose and one
 * option set chosen by UpdateMode. The caller's listener and progress monitor are passed on to the
 * inherited run.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.common.io.TempFiles;

public final class UpdateCommand extends GitCommand implements RewriteSession.Updater {

	public UpdateCommand(final RootedRepository context, final GitExecutor executor, final TempFiles tempFiles) {
		super(context, executor, tempFiles);
	}

	public void update(final @NotNull UpdateMode updateMode, final @NotNull GitRevision commitId, final @NotNull CommandListener commandTerminator, final @NotNull ProgressDisplay commitOptions, final @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
		final List<String> arguments = new ArrayList<String>();

		arguments.add("--verbose");

		if (updateMode == UpdateMode.CLEAN) {
			arguments.add("--clean");
		} else if (updateMode == UpdateMode.CHECK) {
			arguments.add("--check");
		} else if (updateMode == UpdateMode.MERGE_WITH_LOCAL_CHANGES) {
			// Both merge modes override ui.merge for this run only: internal:merge merges local
			// changes, and internal:local keeps the local version of conflicting files.
			arguments.add("--config");
			arguments.add("ui.merge=internal:merge");
		} else if (updateMode == UpdateMode.PRESERVE_LOCAL_CHANGES) {
			arguments.add("--config");
			arguments.add("ui.merge=internal:local");
		} else {
			// Any other value, such as null, fails before the command runs.
			throw new WrappedException();

		}

		arguments.add(commitId.getFullName());

		run("update", arguments, commandTerminator, progressMonitor);
	}

}
