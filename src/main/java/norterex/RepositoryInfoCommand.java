package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads information about a repository from its handle.
 */
public final class RepositoryInfoCommand {

    @NotNull
    private final Repository2 repository;

    public RepositoryInfoCommand(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    @NotNull
    public Repository2 getRepository() {
        return repository;
    }
}
