/*
 * Posts a comment on a merge request and then refreshes its repository, running as a GitLab
 * operation through the API object the base class supplies.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts a discussion on a GitLab merge request with the given message; without a message only
 * the merge request's repository is refreshed.
 */
class GitLabDiscussionCall extends GitLabOperationBase {
    private final GitLabReviewLink discussion;
    @Nullable
    private final String message;

    GitLabDiscussionCall(@NotNull GitLabReviewLink discussion, @Nullable String message, @NotNull ServiceLocator settings) {
        super(settings);
        this.discussion = discussion;
        this.message = message;
    }

    @Override
    protected void execute(@NotNull RootedRepository provider, @NotNull GitLabMergeRequests api,
                           @NotNull RepositoryClientEnvironment environment, @NotNull Output statusBar,
                           @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                           @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                           @NotNull DialogParent dialogParent) {
        // A null message skips only the comment; the refresh below runs either way, so the
        // repository view is refreshed even when nothing was posted.
        if (message != null) {
            api.addComment(discussion.getMergeRequest(), message);
        }
        refreshListener.refresh(discussion.getRepository());
    }
}
