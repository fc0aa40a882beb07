package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Lets the client environment read the repository anew after Git changed it outside, e.g. after a
 * rebase: the cached repository object is released and opened again on the next access.
 */
final class RepositoryRefreshTask {
    private final RepositoryClientEnvironment environment;

    RepositoryRefreshTask(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    void run() {
        environment.getRepositoryHandle().release();
    }
}
