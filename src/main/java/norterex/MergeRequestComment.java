package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A note of a merge request discussion, which knows its merge request.
 */
public final class MergeRequestComment extends MergeRequestNote {

    @NotNull
    private final MergeRequest mergeRequest;

    public MergeRequestComment(@NotNull GitLabProject project, long commentId, long id, @NotNull CommitId lastCommitId, @NotNull Date updatedAt,
                               @NotNull String authorName, @NotNull String body, @NotNull MergeRequest mergeRequest) {
        super(project, commentId, id, lastCommitId, updatedAt, authorName, body);
        this.mergeRequest = mergeRequest;
    }

    @NotNull
    public MergeRequest getMergeRequest() {
        return mergeRequest;
    }
}
