package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs <code>hg add</code>: schedules the given untracked files to be added with the next commit.
 */
public final class HgAddCommand extends GitCommand {

	public HgAddCommand(@NotNull RootedRepository repository, @NotNull GitExecutor executor, @NotNull com.miratra.util.io.TempFiles tempFiles) {
		super(repository, executor, tempFiles);
	}

	/**
	 * @param paths the RepoPaths of the files to add
	 */
	public void add(@NotNull List paths, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
		this.runWithListFile("add", this.resolvePaths(paths), java.util.Collections.singletonList("--verbose"), listener, options);
	}
}
