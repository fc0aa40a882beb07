package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link between a local branch and a Bitbucket Server pull request.
 */
public final class StashPullRequest extends ReviewLink implements StashItem {

    public StashPullRequest(@NotNull StashRepository repository, @NotNull LinkDirection direction, @NotNull ProviderAnchor endpoint) {
        super(repository, direction, endpoint);
    }

    /**
     * The pull request id on the server.
     */
    @Override
    public long getKey() {
        return getEndpoint().getSequence();
    }

    /**
     * The pull request as the item that comments are put on.
     */
    @NotNull
    public StashItem getItem() {
        return this;
    }
}
