package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment of a review thread on a line of a file.
 */
public final class BitbucketThreadComment extends BitbucketComment implements ReviewThreadInfo {
    private final long threadId;
    @NotNull
    private final ReviewThread thread;

    public BitbucketThreadComment(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName,
                                  @NotNull String body, @NotNull RepositoryId repository, @Nullable BitbucketComment parent,
                                  long commentId, long pullRequestId, long threadId, @NotNull ReviewThread thread) {
        super(id, commit, date, authorName, body, repository, parent, commentId, pullRequestId);
        this.threadId = threadId;
        this.thread = thread;
    }

    @NotNull
    @Override
    public ReviewThread getThread() {
        return thread;
    }

    /** The id of the thread, the same for all its comments. */
    public long getThreadId() {
        return threadId;
    }

    /** Comments sort by time. */
    @NotNull
    public Date getSortKey() {
        return getDate();
    }
}
