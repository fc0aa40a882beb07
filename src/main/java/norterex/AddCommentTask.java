/*
 * Action that opens the comment dialog titled "Add Comment" for a pull-request source. When
 * executed, it gives the hosting context two lambdas. One builds the reply draft. The other, on
 * submit, asks the context's comment handler for a commit task. Every constructor argument is kept
 * in a final field so these lambdas can read it.
 */
package norterex;

import java.util.ArrayList;

/** Issues an add comment request. */
class AddCommentTask extends ActionBase {

  final PullRequestSource comment;
  final DialogParent draft;
  final ReviewLink editor;
  final GraphProvider repoContext;
  final CommitId commit;
  final RepoPath user;
  final int depth;
  final boolean resolved;
  final AbstractPullRequestHosting context;

  /** Sets up the instance. */
  AddCommentTask(AbstractPullRequestHosting context, String text, PullRequestSource comment, DialogParent draft,
                 ReviewLink editor, GraphProvider repoContext, CommitId commit, RepoPath user, int depth,
                 boolean resolved) {
    super(text);
    this.context = context;
    this.comment = comment;
    this.draft = draft;
    this.editor = editor;
    this.repoContext = repoContext;
    this.commit = commit;
    this.user = user;
    this.depth = depth;
    this.resolved = resolved;
  }

  /** {@inheritDoc} */
  @Override
  protected void execute() {
    // The draft lambda copies the remotes of the comment's repository into a new list. The submit
    // lambda builds the location from user, depth and resolved, and passes the same draft on with
    // the sequence, text and handle it receives.
    context.showCommentDialog(
            () -> ReplyDraft.create(
                    new ArrayList(HostedRepositories.getRemotes(comment.getRepo())), context.providerName,
                    context.context.getCommandRunner().getEditorSettings().getTextSettings(), draft),
            null, editor, repoContext, "Add Comment",
            (sequence, text, spec, handle) -> context.createCommentHandler().createCommitTask(
                    commit, BaseCommentD.create(user, depth, resolved).toLocation(), text, repoContext, sequence,
                    handle,
                    context.commentMode, draft
            ), draft
    );
  }
}
