package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a log or blame graph of a Git repository is built from: the opened repository.
 */
public interface RepositoryHolderSource {

    @NotNull
    RepositoryHolder getHolder();
}
