/*
 * This task reads the comment dialog's text and submits a second task, named "Add Comment", to the
 * owner's file tree. That inner task builds a comment for the commit, with the committer as
 * author, and writes it through DiffUtils at the optional path and line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the dialog text when run and queues writing the new comment as a separate "Add Comment"
 * task, with the committer as author.
 */
class AddReviewCommentTask extends Task {

	final PullRequestReviewProvider owner;
	final CommentDialog comment;
	final CommitId commitId;
	@Nullable
	final Integer lineNumber;
	@Nullable
	final RepoPath path;
	final RootedRepository repository;
	/**
	 * Dialog parent handed to the inner AbstractTask together with the repository.
	 */
	final DialogParent callback;

	AddReviewCommentTask(PullRequestReviewProvider owner, CommentDialog dialog, CommitId commitId, @Nullable Integer lineNumber, @Nullable RepoPath path, RootedRepository repository, DialogParent callback) {
		this.owner = owner;
		this.comment = dialog;
		this.commitId = commitId;
		this.lineNumber = lineNumber;
		this.path = path;
		this.repository = repository;
		this.callback = callback;
	}

	@Override
	protected void execute() {
		// The text is read before submitting. The inner task then holds this captured string, not
		// the dialog itself.
		final String commentText = comment.getText();
		owner.services.getFileTree().submit(new AbstractTask(repository, callback) {
			@Override
			protected void execute(@NotNull RepositoryClientEnvironment clientEnvironment, @NotNull PersonInfo committer, @NotNull Output printer, @NotNull OperationChangeListener changeListener, @NotNull ExecutionContext executionContext, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) throws OperationFailedException {
				// A DiffUtils is created on each run from the client environment that the inner
				// task receives.
				DiffUtils du = new DiffUtils(clientEnvironment);
				CommentBuilder commentState = CommentBuilder.forCommit(commitId);
				commentState.setText(commentText);
				// The committer supplied to the inner task becomes the author. The text goes to
				// the builder and to writeComment as well.
				commentState.setAuthor(committer);
				du.writeComment(path, lineNumber, commentText, commentState.build());
			}
		}, new TaskName("Add Comment"));
	}
}
