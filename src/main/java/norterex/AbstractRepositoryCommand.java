package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Git operation on the repository of a file node.
 */
abstract class AbstractRepositoryCommand extends GitOperation {
    protected static final JdkLogger LOGGER = logger;

    protected AbstractRepositoryCommand(@NotNull FileNode repository) {
        super(repository);
    }
}
