/*
 * Pairs a repository's loaded pull request set with the comment lookup built for it; ReviewSupport
 * stores one for each prepared directory.
 */
package norterex;

class ReviewEntry {

	final PullRequestSet review;
	final CommentLookup commentTree;

	protected ReviewEntry(PullRequestSet review, CommentLookup commentTree) {
		this.review = review;
		this.commentTree = commentTree;
	}
}
