package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git pull} through a repository's client environment.
 */
public final class GitPullCommand extends RepositoryGitCommand {

    public GitPullCommand(@NotNull RepositoryClientEnvironment environment) {
        super(environment.getRepository(), environment);
    }
}
