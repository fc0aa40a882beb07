/*
 * Receives diff-parser callbacks one line at a time and posts the action's comment at the first
 * diff line whose new-side line number and repository path match the target. The shared
 * one-element added array tells the caller whether a comment was posted, and it stops later lines
 * from posting again. A given pull request makes the post a review comment; otherwise it is a
 * commit comment.
 */
package norterex;

import java.io.IOException;
import java.util.Objects;

class CommentPositionListener implements PatchListener {
    /**
     * One-element array shared with the creating action, which reads added[0] once parsing is
     * done.
     */
    final boolean[] added;
    final PullRequest pullRequest;
    final RepositoryApi commenter;
    final PullRequestCommentAction action;

    CommentPositionListener(PullRequestCommentAction pullRequestCommentAction, boolean[] addedFlag, PullRequest pullRequest, RepositoryApi api) {
        this.action = pullRequestCommentAction;
        this.added = addedFlag;
        this.pullRequest = pullRequest;
        this.commenter = api;
    }

    /**
     * Left empty, so lines reported through this callback never receive a comment.
     */
    @Override
    public void onUnchanged(RepoPath repoPath, int oldLineNo, int commonPatchPosition, int newLineNo, int patchPositionDelta) {

    }

    @Override
    public void onLine(RepoPath path, int number, int patchPosition, int newLineNo, String line) throws IOException {
        // Find location for comment
        if (added[0]) {
            // Already processed in some earlier line
            return;
        }

        // Line numbers are zero-based => increase by one to match the diff's line number
        if (newLineNo == action.lineNumber + 1 && Objects.equals(action.repository, path)) {
            try {
                if (pullRequest != null) {
                    commenter.addReviewComment(pullRequest, action.repository, number, action.commentText);
                } else {
                    commenter.commentOnCommit(action.path, action.repository, number, null, action.commentText);
                }
            } catch (ProgressCancelledException e) {
                // onLine may only throw IOException, so cancellation is wrapped in one.
                throw new IOException("Operation cancelled", e);
            }
            ApiCall.LOG.info("Comment added at patch position " + number);
            // Set only after the upload call returns, so a failed upload leaves the flag false.
            added[0] = true;
        }
    }
}
