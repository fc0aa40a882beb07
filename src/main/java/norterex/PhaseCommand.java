/*
 * Moves one changeset to the public, draft or secret phase by running phase with --force, which
 * lets it move backwards as well as forwards. Any other phase value throws WrappedException before
 * anything runs.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;

public final class PhaseCommand extends GitCommand {

	public PhaseCommand(@NotNull RootedRepository repository, @NotNull GitExecutor executor, @NotNull TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void setPhase(@NotNull CommitId commit, @NotNull ChangesetPhase newPhase,
						 @NotNull CommandListener listener) throws OperationFailedException {
		final List arguments = new ArrayList();
		arguments.add("--force");
		if (newPhase == ChangesetPhase.PUBLIC)
			arguments.add("--public");
		else if (newPhase == ChangesetPhase.DRAFT)
			arguments.add("--draft");
		else if (newPhase == ChangesetPhase.SECRET)
			arguments.add("--secret");
		else
			throw new WrappedException();

		// The revision id goes last, after the phase flag.
		arguments.add(commit.getId());

		// no exit code is checked
		runWithExitCodes("phase", arguments, listener, new int[0], ProgressMonitor.NONE);
	}
}
