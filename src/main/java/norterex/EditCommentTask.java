package norterex;

/**
 * Reads the edited text when run and queues the write as a separate "Edit Comment" task; the
 * repository work happens in CommentUpdateTask.
 */
class EditCommentTask extends Task {

	final PullRequestReviewProvider owner;
	final CommentDialog comment;
	final RootedRepository repository;
	final DialogParent callback;
	final CommentRecord reviewContext;

	EditCommentTask(PullRequestReviewProvider owner, CommentDialog dialog, RootedRepository repository, DialogParent callback, CommentRecord reviewContext) {
		this.owner = owner;
		this.comment = dialog;
		this.repository = repository;
		this.callback = callback;
		this.reviewContext = reviewContext;
	}

	@Override
	protected void execute() {
		String commentText = comment.getText();
		owner.services.getFileTree().submit(new CommentUpdateTask(this, repository, callback, commentText), new TaskName("Edit Comment"));
	}
}
