/*
 * Background task that writes an edited comment text back to the review position held by its
 * EditCommentTask. The comment state is rebuilt for that same position with the committer as
 * editor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommentUpdateTask extends AbstractTask {

	final String commentText;
	final EditCommentTask context;

	CommentUpdateTask(EditCommentTask context, RootedRepository localRepository, DialogParent dialogParent, String commentText) {
		super(localRepository, dialogParent);
		this.context = context;
		this.commentText = commentText;
	}

	@Override
	protected void execute(@NotNull RepositoryClientEnvironment clientEnvironment, @NotNull PersonInfo committer, @NotNull Output printer, @NotNull OperationChangeListener callback, @NotNull ExecutionContext executionContext, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent context) throws OperationFailedException {
		// DiffUtils is bound to the client environment of this run, so the write uses the
		// environment the task framework passes in.
		DiffUtils diffUtils = new DiffUtils(clientEnvironment);

		// The builder and the write below use the same position, so the stored state matches the
		// place being written.
		CommentBuilder commentState = CommentBuilder.forPosition(this.context.reviewContext.getPosition());
		commentState.setEditor(committer);

		diffUtils.writeComment(this.context.reviewContext.getPosition(), null, null, commentText, commentState.build());
	}
}
