/*
 * A task that, when run with a client environment for its repository, deletes each review comment
 * in the list by the position stored in its record, one call at a time in list order.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes the stored review comments of the given items.
 */
class DeleteCommentsTask extends AbstractTask {

	final PullRequestReviewProvider owner;
	final List<ReviewCommentItem> comments;

	DeleteCommentsTask(PullRequestReviewProvider owner, RootedRepository repository, DialogParent callback, List<ReviewCommentItem> comments) {
		super(repository, callback);
		this.owner = owner;
		// Copied so later changes to the caller's list do not alter which comments are deleted.
		this.comments = new ArrayList<>(comments);
	}

	@Override
	protected void execute(@NotNull RepositoryClientEnvironment clientEnvironment, @NotNull PersonInfo committer, @NotNull Output printer, @NotNull OperationChangeListener callback, @NotNull ExecutionContext executionContext, @NotNull ProgressMonitor progressMonitor, @NotNull DialogParent dialogParent) throws OperationFailedException {
		DiffUtils du = new DiffUtils(clientEnvironment);
		for (ReviewCommentItem comment : comments) {
			du.deleteComment(comment.getRecord().getPosition());
		}
	}
}
