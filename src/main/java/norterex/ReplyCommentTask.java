package norterex;

class ReplyCommentTask extends Task {

	final PullRequestReviewProvider owner;
	final CommentDialog comment;
	final RootedRepository repository;
	final DialogParent callback;
	final CommentRecord reviewContext;

	ReplyCommentTask(PullRequestReviewProvider owner, CommentDialog dialog, RootedRepository repository, DialogParent callback, CommentRecord reviewContext) {
		this.owner = owner;
		this.comment = dialog;
		this.repository = repository;
		this.callback = callback;
		this.reviewContext = reviewContext;
	}

	/**
	 * Reads the dialog text when run and queues the write as a separate "Add Comment" task. The
	 * repository work happens in WriteReplyCommentTask, not here.
	 */
	@Override
	protected void execute() {
		String commentText = comment.getText();
		owner.services.getFileTree().submit(new WriteReplyCommentTask(this, repository, callback, commentText), new TaskName("Add Comment"));
	}
}
