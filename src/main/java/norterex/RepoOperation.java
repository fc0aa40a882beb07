package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository task whose work is logged under the command logger.
 */
public abstract class RepoOperation extends RepositoryTask {

    protected static final JdkLogger logger = LOG;

    protected RepoOperation(@NotNull RootedRepository repository) {
        super(repository);
    }
}
