package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link between a local branch and a Bitbucket pull request.
 */
public final class BitbucketPullRequest extends ReviewLink implements PullRequestThread {

    public BitbucketPullRequest(@NotNull RepositoryId repository, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint) {
        super(repository, direction, endpoint);
    }

    /**
     * The pull request id within the repository.
     */
    public long getId() {
        return getEndpoint().getSequence();
    }

    /** The pull request, which comments on the whole of it are anchored at. */
    @NotNull
    @Override
    public ProviderAnchor getAnchor() {
        return getEndpoint();
    }
}
