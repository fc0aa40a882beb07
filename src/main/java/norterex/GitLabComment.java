package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A note of a GitLab project: a comment on a commit or a note of a merge request discussion.
 */
public abstract class GitLabComment extends MergeRequestNote {
    @NotNull
    private final GitLabProject project;
    private final long noteId;

    protected GitLabComment(@NotNull GitLabProject project, long noteId, long id, @NotNull CommitId commit, @NotNull Date updatedAt,
                            @NotNull String authorName, @NotNull String body) {
        super(project, noteId, id, commit, updatedAt, authorName, body);
        this.project = project;
        this.noteId = noteId;
    }

    /** The project the note was made in. */
    @NotNull
    public GitLabProject getRepoRef() {
        return project;
    }

    /** The id GitLab gave the note. */
    public long getNoteId() {
        return noteId;
    }
}
