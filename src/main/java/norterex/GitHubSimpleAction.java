/*
 * Deletes one stored comment through the repository API when the action runs, despite the
 * addComment name; every other addComment parameter goes unused.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubSimpleAction
  extends GitHubActionBase
{
  GitHubSimpleAction(GitHubActionFactory factory, ServiceLocator context, Comment comment)
  {
    super(context);
    this.factory = factory;
    this.target = comment;
  }
  
  @Override
  protected void addComment(@NotNull RootedRepository repository, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay commit, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent)
    throws ApiException
  {
    api.deleteComment(this.target);
  }
  
  /**
   * Set once in the constructor; the comment that gets deleted.
   */
  final Comment target;
  final GitHubActionFactory factory;
}
