package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The entry of one Bitbucket pull request in the branch and comment lists.
 */
final class BitbucketBranchEntry extends AbstractReviewLinkListener {
    @NotNull
    private final BitbucketPullRequest pullRequest;

    BitbucketBranchEntry(@NotNull BitbucketPullRequest pullRequest, @NotNull RenderOptions options) {
        super(pullRequest, options, BitbucketProvider.INFO);
        this.pullRequest = pullRequest;
    }

    @Override
    public void render(@NotNull Renderer renderer, @NotNull LastChangedProvider context) {
        ReviewComment.write(pullRequest, renderer);
    }
}
