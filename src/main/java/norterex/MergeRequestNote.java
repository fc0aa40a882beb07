/*
 * Base note type whose identity is its comment id: the hash is that id narrowed to int, and two
 * notes match only when they share both the comment id and the body.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

public abstract class MergeRequestNote extends CommentData {
	private final long commentId;
	
	protected MergeRequestNote(@NotNull GitLabProject project, long commentId, long id, @NotNull CommitId lastCommitId, @NotNull Date updatedAt, @NotNull String authorName, @NotNull String body) {
		super(new RepoTag(project, id), lastCommitId, updatedAt, authorName, body);
		this.commentId = commentId;
	}
	
	@Override
	protected int computeHash() {
		return (int) commentId;
	}
	
	@Override
	protected boolean isSameAs(CommentData obj) {
		// obj must be a MergeRequestNote, or the cast throws ClassCastException. An edited body
		// makes the same comment id count as a different note.
		return commentId == ((MergeRequestNote) obj).commentId && getBody().equals(obj.getBody());
	}
	
	@Override
	public String toString() {
		return getId() + " [" + commentId + "]: " + getBody();
	}
}
