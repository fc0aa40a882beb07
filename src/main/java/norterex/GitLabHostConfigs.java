package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the GitLab configuration of a repository.
 */
final class GitLabHostConfigs {

    private GitLabHostConfigs() {
    }

    /**
     * Null when none of the repository's remotes is a project on a configured GitLab server.
     */
    @Nullable
    static GitLabHostConfig findConfiguration(@NotNull GraphProvider repository, @NotNull ServiceLocator locator) {
        final GitLabHost host = GitLabOperationBase.findConfiguration(repository, locator);
        return host != null ? new GitLabHostConfig(host) : null;
    }
}
