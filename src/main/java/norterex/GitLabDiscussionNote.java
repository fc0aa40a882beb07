package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A note of a discussion of a GitLab merge request. The first note of a discussion has no parent;
 * the others reply to it. A discussion on a line of a file has that file and line as its thread.
 */
public final class GitLabDiscussionNote extends GitLabComment implements MergeRequestComment, ReviewThreadInfo {
    @NotNull
    private final MergeRequest mergeRequest;
    @NotNull
    private final SourceInfo discussion;
    @Nullable
    private final GitLabDiscussionNote parent;
    @NotNull
    private final Date createdAt;
    @NotNull
    private final ReviewThread thread;

    public GitLabDiscussionNote(@NotNull GitLabProject project, long noteId, long id, @NotNull CommitId commit, @NotNull Date createdAt,
                                @NotNull Date updatedAt, @NotNull String authorName, @NotNull String body,
                                @NotNull MergeRequest mergeRequest, @NotNull SourceInfo discussion, @Nullable GitLabDiscussionNote parent,
                                @NotNull ReviewThread thread) {
        super(project, noteId, id, commit, updatedAt, authorName, body);
        this.mergeRequest = mergeRequest;
        this.discussion = discussion;
        this.parent = parent;
        this.createdAt = createdAt;
        this.thread = thread;
    }

    @NotNull
    @Override
    public ReviewThread getThread() {
        return thread;
    }

    @NotNull
    @Override
    public MergeRequest getMergeRequest() {
        return mergeRequest;
    }

    /** The id GitLab gave the discussion; replies are addressed by it. */
    @NotNull
    public String getDiscussionId() {
        return discussion.getLabel();
    }

    /** The discussion the note belongs to; its label is the discussion id. */
    @NotNull
    public SourceInfo getSourceInfo() {
        return discussion;
    }

    @Nullable
    public GitLabDiscussionNote getParent() {
        return parent;
    }

    @NotNull
    public Date getCreatedAt() {
        return createdAt;
    }
}
