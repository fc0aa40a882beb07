package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link between a local branch and a GitHub pull request; the endpoint is the pull request.
 */
public final class GitHubReviewLink extends ReviewLink {
    public GitHubReviewLink(@NotNull GitHubRepoId repository, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint) {
        super(repository, direction, endpoint);
    }
}
