package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A row of the Bitbucket Server repository list: the repository and the scope it was listed
 * under, which the list sorts on first.
 */
public final class StashRepositoryEntry implements RepositorySelection {

    @NotNull
    private final StashRepositoryInfo info;
    private final int scope;

    public StashRepositoryEntry(@NotNull StashRepositoryInfo info, int scope) {
        this.info = info;
        this.scope = scope;
    }

    @NotNull
    public StashRepositoryInfo getInfo() {
        return info;
    }

    public int getScope() {
        return scope;
    }

    @NotNull
    @Override
    public RemoteUri getUrl() {
        return info.getUrl();
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return info.getDisplayName();
    }
}
