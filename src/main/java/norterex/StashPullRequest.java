package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link between a local branch and a Bitbucket Server pull request.
 */
public final class StashPullRequest extends ReviewLink {

    public StashPullRequest(@NotNull StashRepository repository, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint) {
        super(repository, direction, endpoint);
    }

    /**
     * The pull request id on the server.
     */
    public long getKey() {
        return getEndpoint().getSequence();
    }
}
