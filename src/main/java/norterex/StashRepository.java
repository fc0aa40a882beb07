package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A Bitbucket Server repository: the key of its project and its slug.
 */
public final class StashRepository extends RemoteRepo {
    private final String projectKey;
    private final String slug;

    public StashRepository(@NotNull String projectKey, @NotNull String slug) {
        // Project keys and slugs are matched case-insensitively by the server.
        super(RepoPath.fromRelative(projectKey + "/" + slug), true);
        this.projectKey = projectKey;
        this.slug = slug;
    }

    @Override
    @NotNull
    public String getOwner() {
        return projectKey;
    }

    @Override
    @NotNull
    public String getName() {
        return slug;
    }

    @Override
    @NotNull
    public String getRepoSlug() {
        return slug;
    }
}
