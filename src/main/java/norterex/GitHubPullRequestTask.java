/*
 * Posts a text as a comment on the pull request of a review link. The link and text are fixed at
 * construction, and addComment sends a single API call when the action runs.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Posts a comment on a GitHub pull request.
 */
final class GitHubPullRequestTask extends GitHubActionBase {
    @NotNull
    private final GitHubReviewLink pullRequest;
    @Nullable
    private final String text;

    GitHubPullRequestTask(@NotNull GitHubReviewLink pullRequest, @Nullable String text, @NotNull ServiceLocator locator) {
        super(locator);
        this.pullRequest = pullRequest;
        this.text = text;
    }

    @Override
    protected void addComment(@NotNull RootedRepository graph, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment environment,
                              @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                              @NotNull ProgressDisplay commitOptions2, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent) {
        // Without a text there is nothing to post.
        if (text == null || text.trim().isEmpty()) {
            // Text made only of whitespace also returns here, so no API call is made.
            return;
        }
        // The link's endpoint is cast to PullRequest; an endpoint of any other type throws
        // ClassCastException.
        api.addIssueComment((PullRequest) pullRequest.getEndpoint(), text);
    }
}
