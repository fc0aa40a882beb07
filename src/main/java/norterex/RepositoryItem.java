/*
 * Adapts a Repository to RepositorySelection by forwarding its URL and display name and carrying
 * an extra int index. GitHubProvider.wrapRepositories gives every item of one list the same index.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RepositoryItem implements RepositorySelection {
    private final Repository repository;
    private final int index;

    /**
     * The repository is held as given, and each getter reads it directly.
     */
    RepositoryItem(@NotNull Repository repository, int index) {
        this.repository = repository;
        this.index = index;
    }

    @Override
    public @NotNull RemoteUri getUrl() {
        return repository.getUrl();
    }

    @Override
    public @NotNull String getDisplayName() {
        return repository.getDisplayName();
    }

    public Repository getRepository() {
        return this.repository;
    }

    /**
     * Sort key used by GitHubRepositoryColumn ahead of owner and name.
     */
    public int getIndex() {
        return index;
    }
}
