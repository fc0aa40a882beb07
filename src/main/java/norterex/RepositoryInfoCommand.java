/*
 * Holds one local Git repository handle, fixed at construction, and hands it out through
 * getRepository.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads information about a repository from its handle.
 */
public final class RepositoryInfoCommand {

    @NotNull
    private final LocalGitRepository repository;

    public RepositoryInfoCommand(@NotNull LocalGitRepository repository) {
        this.repository = repository;
    }

    @NotNull
    public LocalGitRepository getRepository() {
        return repository;
    }
}
