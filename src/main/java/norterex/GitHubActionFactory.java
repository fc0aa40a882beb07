/*
 * Turns the hosting provider's generic comment and pull-request requests into GitHub actions. Each
 * override casts the general types (ReviewLink, CommentData, RemoteRepo) to their GitHub forms and
 * hands off to a typed overload that builds the action object. Replies and text changes share
 * GitHubCommentAction, told apart by its boolean flag, while deletion goes to GitHubSimpleAction.
 * Every typed overload ignores the graph provider, comment mode and dialog parent it receives.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubActionFactory
  implements CommentOperations
{
  
  /**
   * The locator is kept as the shared context for comment, reply and delete actions; the provider
   * reaches only commit comments.
   */
  public GitHubActionFactory(ServiceLocator paramServiceLocator, GitHubHostingProvider paramGitHubHostingProvider)
  {
    this.context = paramServiceLocator;
    this.provider = paramGitHubHostingProvider;
  }
  
  /**
   * Splits the location into its line number and path for the commit comment. The locator passed
   * in, not the stored context, goes to the action, and the repository id matters only for the
   * cast in the overriding entry.
   */
  public ApiCall createCommitTask(@NotNull CommitId paramCommitId, @NotNull CommitLocation paramCommitLocation, @NotNull String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull GitHubRepoId paramGitHubRepoId, @NotNull ServiceLocator paramServiceLocator, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return new PullRequestCommentAction(this.provider, paramServiceLocator, paramCommitId, paramCommitLocation.getLineNumber(), paramCommitLocation.getPath(), paramString);
  }
  
  /**
   * Builds the action that posts the given text as a reply in the conversation of an existing
   * comment. The factory and shared context travel with the action.
   */
  public ApiCall createCommentAction(@NotNull Comment paramComment, @NotNull String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull GitHubRepoId paramGitHubRepoId, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return new GitHubCommentAction(this, this.context, paramComment, paramString, true);
  }
  
  /**
   * Builds the action that posts the given text against an existing comment, which changes its
   * text.
   */
  public ApiCall createUnsupportedAction(@NotNull Comment paramComment, @NotNull String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull GitHubRepoId paramGitHubRepoId, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return new GitHubCommentAction(this, this.context, paramComment, paramString, false);
  }
  
  /**
   * Builds the action that deletes the given comment when run; only the comment and the stored
   * context reach it.
   */
  public ApiCall createSimpleAction(@NotNull Comment paramComment, @NotNull GraphProvider paramGraphProvider, @NotNull GitHubRepoId paramGitHubRepoId, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return new GitHubSimpleAction(this, this.context, paramComment);
  }
  
  /**
   * The nullable text and the caller's service locator go straight into a GitHubPullRequestTask.
   */
  public ApiCall createPullRequestTask(@NotNull GitHubReviewLink paramGitHubReviewLink, @Nullable String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull CommentMode paramCommentMode, @NotNull ServiceLocator paramServiceLocator, @NotNull DialogParent paramDialogParent)
  {
    return new GitHubPullRequestTask(paramGitHubReviewLink, paramString, paramServiceLocator);
  }
  
  /**
   * Builds the same task type from the same arguments as createPullRequestTask, so creating and
   * editing differ here only in which entry was called.
   */
  public ApiCall createPullRequestEditTask(@NotNull GitHubReviewLink paramGitHubReviewLink, @Nullable String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull CommentMode paramCommentMode, @NotNull ServiceLocator paramServiceLocator, @NotNull DialogParent paramDialogParent)
  {
    return new GitHubPullRequestTask(paramGitHubReviewLink, paramString, paramServiceLocator);
  }
  
  /**
   * The cast to GitHubReviewLink also selects the typed overload; without it the call would
   * resolve back to this method and recurse. Any other ReviewLink type throws ClassCastException.
   */
  @Override
  public ApiCall createPullRequestEditTask(@NotNull ReviewLink paramReviewLink, @Nullable String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull CommentMode paramCommentMode, @NotNull ServiceLocator paramServiceLocator, @NotNull DialogParent paramDialogParent)
  {
    return createPullRequestEditTask((GitHubReviewLink)paramReviewLink, paramString, paramGraphProvider, paramCommentMode, paramServiceLocator, paramDialogParent);
  }
  
  /**
   * Same cast-and-delegate step as the edit entry, resolving to the typed createPullRequestTask.
   */
  @Override
  public ApiCall createPullRequestTask(@NotNull ReviewLink paramReviewLink, @Nullable String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull CommentMode paramCommentMode, @NotNull ServiceLocator paramServiceLocator, @NotNull DialogParent paramDialogParent)
  {
    return createPullRequestTask((GitHubReviewLink)paramReviewLink, paramString, paramGraphProvider, paramCommentMode, paramServiceLocator, paramDialogParent);
  }
  
  /**
   * The casts assume comments are Comment and remotes are GitHubRepoId; any other type throws
   * ClassCastException.
   */
  @Override
  public ApiCall createSimpleAction(@NotNull CommentData paramCommentData, @NotNull GraphProvider paramGraphProvider, @NotNull RemoteRepo paramRemoteRepo, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return createSimpleAction((Comment)paramCommentData, paramGraphProvider, (GitHubRepoId)paramRemoteRepo, paramCommentMode, paramDialogParent);
  }
  
  /**
   * Casts as the delete entry does; a remote that is not a GitHubRepoId fails even though the
   * typed method ignores the remote.
   */
  @Override
  public ApiCall createUnsupportedAction(@NotNull CommentData paramCommentData, @NotNull String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull RemoteRepo paramRemoteRepo, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return createUnsupportedAction((Comment)paramCommentData, paramString, paramGraphProvider, (GitHubRepoId)paramRemoteRepo, paramCommentMode, paramDialogParent);
  }
  
  /**
   * Casts the same way and reaches the reply action.
   */
  @Override
  public ApiCall createCommentAction(@NotNull CommentData paramCommentData, @NotNull String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull RemoteRepo paramRemoteRepo, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return createCommentAction((Comment)paramCommentData, paramString, paramGraphProvider, (GitHubRepoId)paramRemoteRepo, paramCommentMode, paramDialogParent);
  }
  
  /**
   * Only the remote needs casting, since the commit id and location are already concrete; a
   * non-GitHub remote throws ClassCastException before any action is built.
   */
  @Override
  public ApiCall createCommitTask(@NotNull CommitId paramCommitId, @NotNull CommitLocation paramCommitLocation, @NotNull String paramString, @NotNull GraphProvider paramGraphProvider, @NotNull RemoteRepo paramRemoteRepo, @NotNull ServiceLocator paramServiceLocator, @NotNull CommentMode paramCommentMode, @NotNull DialogParent paramDialogParent)
  {
    return createCommitTask(paramCommitId, paramCommitLocation, paramString, paramGraphProvider, (GitHubRepoId)paramRemoteRepo, paramServiceLocator, paramCommentMode, paramDialogParent);
  }
  
  /**
   * Handed only to commit-comment actions.
   */
  private final GitHubHostingProvider provider;
  
  /**
   * Shared context given to every action built from a comment.
   */
  private final ServiceLocator context;
}
