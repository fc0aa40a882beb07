/*
 * Callback that builds a MergeRequestNote from the fields of one parsed note;
 * GitLabMergeRequests.parseComment calls it once per note.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

interface CommentProcessor {
	MergeRequestNote processComment(@NotNull GitLabProject project, long id, long noteId,
			@NotNull MergeRequest request, @NotNull Date updatedAt,
			@NotNull String author, @NotNull String body);
}
