/*
 * Renders a pull request's comment view by passing the stored pull request to
 * PullRequestRendering, using the default view kind.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class StashPullRequestCommentsOperation extends PullRequestView {

    private final StashPullRequest pullRequest;

    public StashPullRequestCommentsOperation(@NotNull StashPullRequest pullRequest, @NotNull RenderOptions options) {
        super(pullRequest, options, ViewKind.DEFAULT);
        this.pullRequest = pullRequest;
    }

    @Override
    public void apply(@NotNull Renderer renderer, @NotNull LastChangedProvider lastChangedProvider) {
        PullRequestRendering.render(pullRequest, renderer);
    }
}
