/*
 * Binds a git command to a local repository by passing that repository's directory and the git
 * executable up to the path-based command class it extends.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git log} in a repository.
 */
public final class GitLogCommand extends PathGitCommand {

    public GitLogCommand(@NotNull LocalGitRepository repository, @Nullable Integer ttl, @NotNull CgGitExecutable executable,
                         @NotNull ClientEnvironmentFactory environmentFactory, @NotNull BackgroundContext context) {
        // The directory is read from the repository once, when the command is built.
        super(repository.getDirectory(), executable);
    }
}
