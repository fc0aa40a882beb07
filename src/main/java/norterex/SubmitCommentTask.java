/*
 * Sends a reply draft through an API call scheduled on the file tree, and keeps the unsent text in
 * the context's cachedEditState. The cache holds the edited comment's number, or null for a new
 * comment. It is cleared after a successful call, or when an existing comment's text goes back to
 * its original.
 */
package norterex;

import java.util.Objects;

/**
 * Issues a submit comment request.
 */
class SubmitCommentTask extends Task {

  final CommentData commit;
  final ReplyDraft reply;
  final GraphProvider repoContext;
  final ApiCallFactory apiFactory;
  final String text;
  final String originalText;
  final AbstractPullRequestHosting context;

  SubmitCommentTask(AbstractPullRequestHosting context,
                    CommentData getSource,
                    ReplyDraft reply,
                    GraphProvider repoContext,
                    ApiCallFactory apiFactory,
                    String text,
                    String originalText) {

    this.context = context;
    this.commit = getSource;
    this.reply = reply;
    this.repoContext = repoContext;
    this.apiFactory = apiFactory;
    this.text = text;
    this.originalText = originalText;
  }

  /** {@inheritDoc} */
  @Override
  protected void run() {
    context.cachedEditState = new CachedEditState(null != commit ? Long.valueOf(commit.getId().getNumber()) : null, reply.getText());
    RemoteRepo connection = reply.getRemoteRepo();
    // The local text, captured here, is what the call sends; this.text is only the task name given
    // to TaskName.
    String text = Assertions.checkNotNull(reply.getText());

    context.uiContext.getFileTree().schedule(
            new ApiCallbackWrapper(
                    repoContext,
                    connection,
                    (provider, remote, environment, progress, output, channel, owner, options, listener) -> {
                      apiFactory.createApiCall(connection, text, repoContext, context.context).run(provider, remote, environment, progress, output, channel, owner, options, listener);
                      // Reached only when run returns without throwing, so a failed call leaves
                      // the draft cached.
                      context.cachedEditState = null;
                    },
                    context.commentMode,
                    reply.getSettings()
            ),
            new TaskName(this.text)
    );
  }

  /** {@inheritDoc} */
  @Override
  protected void onTextChanged() {
    String text1 = reply.getText();
    // For a new comment, where commit is null, even unchanged text stays cached.
    if (Objects.equals(text1, originalText) && null != commit) {
      context.cachedEditState = null;
    } else {
      context.cachedEditState = new CachedEditState(null != commit ? Long.valueOf(commit.getId().getNumber()) : null, text1);
    }
    super.onTextChanged();
  }
}
