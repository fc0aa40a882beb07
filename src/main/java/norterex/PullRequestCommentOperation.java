/*
 * Posts a comment to the pull request behind a commit, using the shared StashOperation flow that
 * builds the client before calling applyTo. The stored commit id and the repository returned by
 * the resolver go to PullRequestSource.findReviewThreadFor. If no pull request comes back, the
 * operation fails. Otherwise the text and the optional location are sent to the client under the
 * pull request's key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a comment, on a file line when parent is non-null, to the pull request behind a commit.
 */
class PullRequestCommentOperation extends StashOperation {
    /**
     * The commit the comment targets; applyTo has a parameter of the same name, so this.repository
     * is needed to reach this field.
     */
    private final CommitId repository;
    /**
     * May be null, as the constructor allows; it is passed unchanged to addComment.
     */
    private final CommitLocation parent;
    private final String text;
    private final CommitResolver resolver;

    public PullRequestCommentOperation(@NotNull CommitId repository, @Nullable CommitLocation parent,
                                       @NotNull String text, CommitResolver resolver, ServiceLocator settings) {
        super(settings);
        this.repository = repository;
        this.parent = parent;
        this.text = text;
        this.resolver = resolver;
    }

    @Override
    protected void applyTo(@NotNull RootedRepository repository, @NotNull StashClient client,
                           @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                           @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener,
                           @NotNull ProgressDisplay commitOptions, @NotNull ProgressMonitor progressMonitor,
                           @NotNull DialogParent dialogParent) throws OperationFailedException
    {
        // The cast assumes any review thread found here is a StashPullRequest; any other type
        // throws ClassCastException before the null check.
        StashPullRequest pullRequest = (StashPullRequest) PullRequestSource.findReviewThreadFor(this.repository, resolver.resolve(repository));
        // A commit with no pull request behind it cannot take a comment, so this fails instead of
        // calling the client.
        if (pullRequest == null) {
            throw new OperationFailedException("Can't add comment to plain commit.",
                    "You have to fetch a pull request first, select the resulting merge commit and add comments there.");
        }
        client.addComment(text, parent, pullRequest.getKey());
    }
}
