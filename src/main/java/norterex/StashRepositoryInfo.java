package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository of a Bitbucket Server as the server describes it: its project key and slug, and
 * the URL it is cloned from.
 */
public final class StashRepositoryInfo implements RepositorySelection {

    @NotNull
    private final StashRepository repository;
    @NotNull
    private final RemoteUri url;

    public StashRepositoryInfo(@NotNull StashRepository repository, @NotNull RemoteUri url) {
        this.repository = repository;
        this.url = url;
    }

    @NotNull
    public StashRepository getRepository() {
        return repository;
    }

    @NotNull
    @Override
    public RemoteUri getUrl() {
        return url;
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return repository.getOwner() + "/" + repository.getName();
    }
}
