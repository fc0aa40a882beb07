package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A GitLab comment on a commit as shown in the comments view.
 */
public final class CommitCommentItem extends BaseComment {
    @NotNull
    private final GitLabComment note;

    public CommitCommentItem(@NotNull GitLabComment note, @NotNull String userName, @NotNull RenderOptions options) {
        super(note, userName, options);
        this.note = note;
    }

    /** The project the comment was made in. */
    @NotNull
    public RemoteRepo getRepoRef() {
        return note.getRepoRef();
    }
}
