/*
 * Clones a remote repository into a stored repository's directory as a background job. It starts
 * an output task, locks the target path, closes any repository open at that directory, runs the
 * clone and then reopens the path. A clone failure is not rethrown; its message and exception go
 * into the output session, which is combined with the result of reopening.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import com.miratra.common.io.FileNames;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneTask extends AbstractJob {

	private final RemoteUri target;
	private final StoredRepository directory;
	private final RepositoriesView repositoryManager;
	private final HgEnvironmentConfig context;
	private final FileLocker fileLocker;

	public CloneTask(final RemoteUri target, final StoredRepository directory, final RepositoriesView repositoryManager, final HgEnvironmentConfig context, final FileLocker fileLocker) {

		this.target = target;
		this.directory = directory;
		this.repositoryManager = repositoryManager;
		this.context = context;
		this.fileLocker = fileLocker;
	}

	@Override
	@Nullable
	protected Result execute(final @NotNull ProgressDisplay options, final @NotNull ProgressMonitor monitor) {
		// The URI is formatted with the flag set to true, and the same text is shown to the user
		// and passed to the clone.
		final String uriText = target.format(true);
		final Path path = directory.getPath();

		options.setText("Cloning " + uriText + " to " + FileNames.toDisplayPath(path) + "; this might take a while.");

		final OutputSink output = repositoryManager.startTask(new TaskName("Clone"));
		// If no output task could be started, the job ends without locking, closing or cloning
		// anything.
		if (output == null) {
			return null;
		}

		// The path stays locked from here until the finally block below, whether the clone
		// succeeds or fails.
		fileLocker.setLocked(path, true);
		String sections = null;
		OperationFailedException ex = null;
		Result logManager = null;
		try {
			// Any repository open at the target directory is closed first, so the clone does not
			// run under an open repository.
			ResourceManager.run(() -> {
				final Set<StoredRepository> repositories = Collections.singleton(directory);
				repositoryManager.closeRepositories(repositories, false, false);
			});

			try {
				new CloneCommand(context.getPreferences()).cloneRepository(uriText, path, output.getSink().getOutput(), monitor);

			} finally {
				// Opening runs even when the clone throws, so whatever was written to the
				// directory is opened again.
				logManager = repositoryManager.open(path);
			}
		} catch (OperationFailedException e) {
			// The failure is kept rather than rethrown, so the lock is still released and the
			// output session can report it.
			sections = e.getMessage();
			ex = e;
		} finally {
			fileLocker.setLocked(path, false);
		}
		return Result.combine(output.openSession(sections, ex), logManager);
	}
}
