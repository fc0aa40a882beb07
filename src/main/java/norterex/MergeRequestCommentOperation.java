/*
 * Adds a comment to the merge request a commit belongs to, either on the merge request as a whole
 * or inline at a location. It finds the review thread for the commit in the provider's state and
 * rebinds the client to the merge request's target project. It then asks the refresh listener to
 * refresh that project and posts the comment. It runs after GitLabOperationBase.run has resolved
 * the configuration, credentials and client.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MergeRequestCommentOperation extends GitLabOperationBase {

    private final GitLabProvider gitLabProvider;
    private final CommitId repository;
    /**
     * Null when the comment has no location; execute then posts a plain merge request comment.
     */
    private final CommitLocation discussion;
    private final String text;

    public MergeRequestCommentOperation(
            GitLabProvider gitLabProvider,
            ServiceLocator settings,
            CommitId repository,
            @Nullable CommitLocation discussion,
            String text) {
        super(settings);
        this.gitLabProvider = gitLabProvider;
        this.repository = repository;
        this.discussion = discussion;
        this.text = text;
    }

    @Override
    protected void execute(
            @NotNull final RootedRepository graphProvider,
            @NotNull final GitLabMergeRequests mergeRequests,
            @NotNull final RepositoryClientEnvironment environment,
            @NotNull final Output statusBar,
            @NotNull final OperationChangeListener changeListener,
            @NotNull final RefreshListener refreshListener,
            @NotNull final ProgressDisplay commitOptions,
            @NotNull final ProgressMonitor progressMonitor,
            @NotNull final DialogParent dialogParent) throws OperationFailedException {
        if (graphProvider == null) {
            throwNullArgument(0);
        }
        if (mergeRequests == null) {
            throwNullArgument(1);
        }
        if (environment == null) {
            throwNullArgument(2);
        }
        if (statusBar == null) {
            throwNullArgument(3);
        }
        if (changeListener == null) {
            throwNullArgument(4);
        }
        if (refreshListener == null) {
            throwNullArgument(5);
        }
        if (commitOptions == null) {
            throwNullArgument(6);
        }
        if (progressMonitor == null) {
            throwNullArgument(7);
        }
        if (dialogParent == null) {
            throwNullArgument(8);
        }
        // The lookup uses the commit id and the GitLab provider's state for this repository. A
        // commit in no known merge request fails with an OperationFailedException saying a merge
        // request must be fetched first.
        final GitLabReviewLink associatedRequest = (GitLabReviewLink) PullRequestSource.findReviewThreadFor(repository, gitLabProvider.getState(graphProvider));
        if (associatedRequest == null) {
            throw new OperationFailedException("Can't add comment to plain commit.", "You have to fetch a merge request first, select the resulting merge commit and add comments there.");
        }
        // This local shadows the commit field: from here, this.repository is the commit and
        // repository is the merge request's target project.
        final GitLabProject repository = (GitLabProject) associatedRequest.getMergeRequest().getTargetSpec().getRemote();
        // The client from the base class was built for the repository id given to run; withProject
        // returns one aimed at the target project.
        final GitLabMergeRequests api = mergeRequests.withProject(repository);
        // The refresh is requested before the comment is posted.
        refreshListener.refresh(repository);
        if (discussion != null) {
            LocalGitRepository repositoryHandle = environment.getRepositoryHandle();
            // Inline comments need a merge request version, computed from the commit, the local
            // Git repository handle and the progress monitor.
            MergeRequestVersion position = MergeRequestVersion.create(this.repository, repositoryHandle, progressMonitor);
            api.addInlineComment(associatedRequest.getMergeRequest(), position, discussion, text);
        } else {
            api.addComment(associatedRequest.getMergeRequest(), text);
        }
    }

    /*
     * Compiled code handling
     */
    private static void throwNullArgument(final int i) {
        // The index equals the argument's position in execute, from 0 for graphProvider to 8 for
        // dialogParent.
        final Object[] objArr = new Object[1];
        switch (i) {
            case 1:
                objArr[0] = "1";
                break;
            case 2:
                objArr[0] = "2";
                break;
            case 3:
                objArr[0] = "3";
                break;
            case 4:
                objArr[0] = "4";
                break;
            case 5:
                objArr[0] = "5";
                break;
            case 6:
                objArr[0] = "6";
                break;
            case 7:
                objArr[0] = "7";
                break;
            case 8:
                objArr[0] = "8";
                break;
            default:
                objArr[0] = "0";
                break;
        }
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", objArr));
    }
}
