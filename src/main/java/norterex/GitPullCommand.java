package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs {@code git pull} through a repository's client environment.
 */
public final class GitPullCommand extends GitCommand2 {

    public GitPullCommand(@NotNull RepositoryClientEnvironment environment) {
        super(environment.getRepository(), environment);
    }
}
