/*
 * A GitHub repository held as owner and name, with its path built as "owner/name"; owner "a" and
 * name "b" give "a/b".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub repository, "owner/name"; GitHub matches both case-insensitively.
 */
public final class GitHubRepoId extends RemoteRepo {
    private final String owner;
    private final String name;

    public GitHubRepoId(@NotNull String owner, @NotNull String name) {
        super(RepoPath.fromRelative(owner + "/" + name), true);
        this.owner = owner;
        this.name = name;
    }

    @Override
    @NotNull
    public String getOwner() {
        return owner;
    }

    @Override
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public String getRepoSlug() {
        // The slug is the bare name, without the owner.
        return name;
    }
}
