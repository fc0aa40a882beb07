/*
 * Adds a comment to a commit only when the commit belongs to a fetched pull request. execute looks
 * up the review thread for the stored commit in the repository's current pull request state. It
 * passes the text, the optional thread and that thread's anchor to the comment writer. A plain
 * commit stops the action with an error.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class AddCommitCommentAction extends CommentAction {

  private final CommitId commit;
  private final ReviewThread reviewThread;
  private final String commentText;
  private final PullRequestStateProvider commentFactory;

  public AddCommitCommentAction(@NotNull CommitId commit,
                                @Nullable ReviewThread reviewThread,
                                @NotNull String commentText,
                                PullRequestStateProvider commentFactory,
                                ServiceLocator locator) {
    super(locator);
    this.commit = commit;


    this.reviewThread = reviewThread;
    this.commentText = commentText;
    this.commentFactory = commentFactory;
  }

  @Override
  protected void execute(@NotNull RootedRepository repository,
                         @NotNull CommentWriter commentWriter,
                         @NotNull RepositoryClientEnvironment repositoryClientEnvironment,
                         @NotNull Output messages,
                         @NotNull RepositoryChangeListener repositoryChangeListener,
                         @NotNull RefreshListener commitMetaDataChangeListener,
                         @NotNull ProgressDisplay settings,
                         @NotNull ProgressMonitor progressMonitor,
                         @NotNull DialogParent parent) throws GitCommandException {
    // The state is read from the provider on each run, not at construction. The lookup result is
    // cast to PullRequestThread.
    final PullRequestThread thread = (PullRequestThread) PullRequestSource.findReviewThreadFor(commit, commentFactory.getState(repository));
    // A null lookup stops the action before the writer is used. The second message tells the user
    // what to do instead.
    if (thread == null) throw new GitCommandException("Can't add comment to plain commit.",
                                                  "You have to fetch a pull request first, select the resulting merge commit and add comments there.");
    // reviewThread may be null and is passed through unchanged. The thread's anchor is cast to
    // PullRequestComment.
    commentWriter.addComment(commentText, reviewThread, (PullRequestComment)thread.getAnchor());
  }
}
