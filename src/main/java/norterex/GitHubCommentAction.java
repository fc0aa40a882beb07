package norterex;

import org.jetbrains.annotations.NotNull;

class GitHubCommentAction
  extends GitHubActionBase
{
  /**
   * The factory reference is stored but not read by the shown code.
   */
  GitHubCommentAction(GitHubActionFactory factory, ServiceLocator context, Comment comment, String text, boolean reply)
  {
    super(context);
    this.factory = factory;
    this.target = comment;
    this.text = text;
    this.reply = reply;
  }
  
  /**
   * Despite the name, this posts the stored text against the target comment, which changes its
   * text, or as a reply in its conversation; every other parameter goes unused.
   */
  @Override
  protected void addComment(@NotNull RootedRepository repository, @NotNull RepositoryApi api, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull RefreshListener refreshListener, @NotNull ProgressDisplay commit, @NotNull ProgressMonitor monitor, @NotNull DialogParent dialogParent)
  {
    if (this.reply) {
      api.replyToComment(this.target, this.text);
    } else {
      api.postComment(this.target, this.text);
    }
  }
  
  final Comment target;
  final String text;
  final boolean reply;
  final GitHubActionFactory factory;
}
