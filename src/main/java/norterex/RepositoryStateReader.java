package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the state of a repository (HEAD, special state) from its handle.
 */
public final class RepositoryStateReader {

    @NotNull
    private final Repository2 repository;

    public RepositoryStateReader(@NotNull Repository2 repository) {
        this.repository = repository;
    }

    @NotNull
    public Repository2 getRepository() {
        return repository;
    }
}
