package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a commit of a GitLab project.
 */
public final class GitLabCommitNote extends GitLabComment {
    public GitLabCommitNote(@NotNull GitLabProject project, long noteId, long id, @NotNull CommitId commit, @NotNull Date updatedAt,
                            @NotNull String authorName, @NotNull String body) {
        super(project, noteId, id, commit, updatedAt, authorName, body);
    }
}
