/*
 * Action that deletes one comment after confirmation. execute passes the comment, the config store
 * and a ReloadCallback for this task to HtmlWriter.confirm. The callback then reads this task's
 * comment, repoContext and context fields to delete the comment.
 */
package norterex;

import java.util.Collections;

/**
 * Runs the delete action for a single comment.
 */
class ReloadCommentTask extends ActionBase {

  final ChildComment comment;
  final GraphProvider repoContext;
  final AbstractPullRequestHosting context;

  /**
   * Sets up the instance.
   */
  ReloadCommentTask(AbstractPullRequestHosting context, String name, ChildComment comment, GraphProvider repoContext) {
    super(name);
    this.context = context;
    this.comment = comment;
    this.repoContext = repoContext;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void execute() {
    HtmlWriter.confirm(Collections.singletonList(comment), context.context.getConfigStore(),
            new ReloadCallback(this), context.uiContext.getDialogParent());
  }
}
