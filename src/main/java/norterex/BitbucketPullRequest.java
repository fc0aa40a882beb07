package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link between a local branch and a Bitbucket pull request.
 */
public final class BitbucketPullRequest extends ReviewLink {

    public BitbucketPullRequest(@NotNull RepositoryId repository, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint) {
        super(repository, direction, endpoint);
    }

    /**
     * The pull request id within the repository.
     */
    public long getId() {
        return getEndpoint().getSequence();
    }
}
