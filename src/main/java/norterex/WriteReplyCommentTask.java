/*
 * Writes a reply comment through DiffUtils. The comment state copies the position and text of the
 * owner's review context and takes the committer as author; the reply text is written at that
 * position's file and line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class WriteReplyCommentTask extends AbstractTask {

	final ReplyCommentTask owner;
	final String commentText;

	WriteReplyCommentTask(ReplyCommentTask context, RootedRepository local, DialogParent callback, String commentText) {
		super(local, callback);
		this.owner = context;
		this.commentText = commentText;
	}

	@Override
	protected void execute(@NotNull RepositoryClientEnvironment clientEnvironment, @NotNull PersonInfo committer, @NotNull Output printer, @NotNull OperationChangeListener callback, @NotNull ExecutionContext executionContext, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) throws OperationFailedException {
		DiffUtils du = new DiffUtils(clientEnvironment);

		// The state is built from the position the reply belongs to, so it must match the file and
		// line passed below.
		CommentBuilder commentState = CommentBuilder.forPosition(owner.reviewContext.getPosition());
		commentState.setText(owner.reviewContext.getText());
		commentState.setAuthor(committer);

		du.writeComment(owner.reviewContext.getPosition().getFile(), owner.reviewContext.getPosition().getLine(), commentText, commentState.build());
	}
}
