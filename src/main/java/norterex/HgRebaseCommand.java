/*
 * Resumes or aborts an interrupted Mercurial rebase; each method runs one "hg rebase" through the
 * inherited run, with the caller's listener and no progress monitor.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.util.io.TempFiles;
import org.jetbrains.annotations.NotNull;

/**
 * Resumes or aborts an interrupted Mercurial rebase.
 */
public final class HgRebaseCommand extends GitCommand {

	public HgRebaseCommand(RootedRepository repository, GitExecutor executor, TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	public void continueRebase(final @NotNull CommandListener listener) throws OperationFailedException {
		final List<String> arguments = new ArrayList<>();
		// Forces Mercurial's internal merge for this run, so any remaining conflicts are left as
		// conflict markers in the files rather than opening an external merge tool.
		arguments.add("--config");
		arguments.add("ui.merge=internal:merge");
		arguments.add("--continue");

		run("rebase", arguments, listener, ProgressMonitor.NONE);
	}

	public void abortRebase(final @NotNull CommandListener listener) throws OperationFailedException {
		run("rebase", Collections.singletonList("--abort"), listener, ProgressMonitor.NONE);
	}
}
