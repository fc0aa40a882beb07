package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository as the GitHub API describes it: its id, owner, clone URL, the repository it was
 * forked from and its default branch.
 */
public final class Repository implements RepositorySelection {
    @NotNull
    private final RepoId id;
    @NotNull
    private final String owner;
    @NotNull
    private final RemoteUri url;
    @Nullable
    private final RepoId parent;
    @Nullable
    private final GitRef defaultBranch;

    public Repository(@NotNull RepoId id, @NotNull String owner, @NotNull RemoteUri url, @Nullable RepoId parent,
                      @Nullable GitRef defaultBranch) {
        this.id = id;
        this.owner = owner;
        this.url = url;
        this.parent = parent;
        this.defaultBranch = defaultBranch;
    }

    /** Owner and name of the repository. */
    @NotNull
    public RepoId getInfo() {
        return id;
    }

    /** The login of the owner. */
    @NotNull
    public String getOwner() {
        return owner;
    }

    /** The clone URL for the client's protocol. */
    @Override
    @NotNull
    public RemoteUri getUrl() {
        return url;
    }

    /** The repository this one was forked from, null if it is no fork. */
    @Nullable
    public RepoId findParent() {
        return parent;
    }

    /** "owner/name". */
    @Override
    @NotNull
    public String getDisplayName() {
        return id.getFullName();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
