/*
 * Creates an empty repository in a stored repository's directory as a background job. It checks
 * the directory first, runs the init command while its output goes to a task, and reports any
 * failure in the output session. The repository entry is closed only when the combined result is
 * applied.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import com.miratra.common.io.FileNames;
import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InitRepositoryTask extends AbstractJob {

	public InitRepositoryTask(final @NotNull StoredRepository directory, final @NotNull RepositoriesView repositoryManager, final @NotNull HgEnvironmentConfig context) {
		this.directory = directory;
		this.repositoryManager = repositoryManager;
		this.context = context;
	}

	@Override
	@Nullable
	protected Result execute(final @NotNull ProgressDisplay options, final @NotNull ProgressMonitor monitor) throws OperationFailedException {

		final Path path = directory.getPath();
		LOG.info("Init " + path);

		options.setText("Initializing " + FileNames.toDisplayPath(path));
		// Fails before any task is started when the path is neither an existing directory nor one
		// that can be created.
		if (!Files.isDirectory(path) && !PathUtils.canCreate(path)) {
			throw new OperationFailedException("Could not create directory '" + PathUtils.describe(path) + "'.");
		}

		final OutputSink output = repositoryManager.startTask(new TaskName("Init"));
		// If no output task could be started, nothing is initialized.
		if (output == null) {
			return null;
		}
		String tasks = null;
		OperationFailedException ex = null;
		try {

			new InitCommand(context.getPreferences()).init(path, output.getSink().getOutput());

		} catch (final OperationFailedException e) {
			tasks = e.getMessage();
			ex = e;
		}

		// The second part closes the repository entry when applied, whether or not the init
		// succeeded.
		return Result.combine(output.openSession(tasks, ex), (frame) -> {
			final Set<StoredRepository> repositories = Collections.singleton(directory);
			repositoryManager.closeRepositories(repositories, false, false);
		});
	}

	private final StoredRepository directory;
	private final RepositoriesView repositoryManager;
	private final HgEnvironmentConfig context;
}
