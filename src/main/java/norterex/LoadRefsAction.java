/*
 * Opening uses the executable's path, and the repository is validated before its ref database is
 * loaded and filtered to "heads".
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the repository at the given path, lists its branches and hands them to the listener.
 */
public class LoadRefsAction extends AbstractJob {
	private final CgGitExecutable gitExecutable;
	private final Path repositoryPath;
	private final OperationListener callback;

	public LoadRefsAction ( final OperationListener callback, final CgGitExecutable gitExecutable, final Path repositoryPath ) {
		this.gitExecutable = gitExecutable;
		this.repositoryPath = repositoryPath;
		this.callback = callback;
	}

	@Override
	protected Result execute ( @NotNull final ProgressDisplay output, @NotNull final ProgressMonitor progressMonitor ) {
		final LocalGitRepository repository = new ExecutablePath ( gitExecutable.getPath() ).open ( repositoryPath );
		repository.checkValid();

		final List refs;
		try {
			refs = RefLister.listRefs ( "heads", RefDatabase.load ( repository.getGitRepo(), false ) );
		} finally {
			repository.deregister();
		}

		callback.onRefsLoaded ( repositoryPath, refs );
		// No follow-up result is produced.
		return null;
	}
}
