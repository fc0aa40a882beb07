/*
 * Runs git init at a given path, which creates a repository there or reinitializes an existing
 * one.
 */
package norterex;

import com.miratra.common.io.PathUtils;
import com.miratra.git.core.executable.GitExecutable;

import java.nio.file.Path;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Create an empty Git repository or reinitialize an existing one.
 */
public final class RepositoryInit extends PathGitCommand {

	private final Path repoPath;

	public RepositoryInit(@NotNull GitExecutable executable, @NotNull Path repoPath) {
		super(repoPath, executable);
		this.repoPath= repoPath;
	}

	public void init(@NotNull CommandListener listener) throws OperationFailedException {
		try {
			// A GitCommandException is replaced by an OperationFailedException that names the
			// display form of the path, and other exceptions from run propagate unchanged.
			run("init", Collections.emptyList(), listener);
		} catch (GitCommandException exc) {
			throw new OperationFailedException("Could not initialize Git repository at '" + PathUtils.toDisplayString(repoPath) + "'");
		}
	}

}
