package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the state of a repository (HEAD, special state) from its handle.
 */
public final class RepositoryStateReader {

    @NotNull
    private final LocalGitRepository repository;

    public RepositoryStateReader(@NotNull LocalGitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public LocalGitRepository getRepository() {
        return repository;
    }
}
