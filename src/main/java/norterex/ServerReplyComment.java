package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment of a review thread on a line of a file; replies in the thread have the comment they
 * answer as parent.
 */
public final class ServerReplyComment extends ServerComment implements ReviewThreadInfo {
    @NotNull
    private final ReviewThread thread;

    public ServerReplyComment(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName,
                              @NotNull String body, @NotNull ComparableName ref, @Nullable ServerComment parentComment,
                              @NotNull ReviewThread thread) {
        super(id, commit, date, authorName, body, ref, parentComment);
        this.thread = thread;
    }

    @NotNull
    @Override
    public ReviewThread getThread() {
        return thread;
    }

    /**
     * The time of the comment this one answers, by which replies are attached in order; null for
     * a thread's first comment.
     */
    @Nullable
    public Date getParent() {
        final ServerComment parent = getParentComment();
        return parent != null ? parent.getDate() : null;
    }
}
