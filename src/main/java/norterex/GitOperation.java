package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git operation on one repository, run in a client environment opened for it.
 */
public abstract class GitOperation extends RepositoryTask {
    protected static final JdkLogger logger = LOG;

    protected GitOperation(@NotNull RootedRepository repository) {
        super(repository);
    }
}
