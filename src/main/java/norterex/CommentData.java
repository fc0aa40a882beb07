package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * The data of a comment on a commit: its id, the commit, date, author and body. Two comments are
 * equal when they are of the same class and kind, compatible, and the same by isSameAs.
 */
public abstract class CommentData {
    private final RepoTag id;
    private final CommitId commit;
    private final Date date;
    private final String authorName;
    private final String body;

    protected CommentData(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName, @NotNull String body) {
        this.id = id;
        this.commit = commit;
        this.date = date;
        this.authorName = authorName;
        this.body = body;
    }

    @NotNull
    public RepoTag getId() {
        return id;
    }

    /** The hosted repository the comment belongs to. */
    @NotNull
    public RemoteRepo getRemoteRepo() {
        return id.getRepository();
    }

    @NotNull
    public CommitId getCommit() {
        return commit;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    @NotNull
    public String getAuthorName() {
        return authorName;
    }

    @NotNull
    public String getBody() {
        return body;
    }

    /** The kind of comment; comments of different kinds are never equal. */
    protected int kind() {
        return 0;
    }

    protected boolean isCompatibleWith(CommentData other) {
        return true;
    }

    protected int computeHash() {
        return id.hashCode();
    }

    /** Called with a comment of the same class; an edited comment (its new body) is not the same. */
    protected boolean isSameAs(CommentData other) {
        return id.equals(other.id) && body.equals(other.body);
    }

    @Override
    public final int hashCode() {
        return computeHash();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        final CommentData other = (CommentData) obj;
        return kind() == other.kind() && isCompatibleWith(other) && isSameAs(other);
    }

    @Override
    public String toString() {
        return id + ": " + body;
    }
}
