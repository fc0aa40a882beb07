package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment of a Bitbucket Server pull request on a commit; replies have a parent comment.
 */
public abstract class ServerComment extends CommentData {
    @NotNull
    private final ComparableName ref;
    @Nullable
    private final ServerComment parentComment;

    protected ServerComment(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName,
                            @NotNull String body, @NotNull ComparableName ref, @Nullable ServerComment parentComment) {
        super(id, commit, date, authorName, body);
        this.ref = ref;
        this.parentComment = parentComment;
    }

    @NotNull
    public CommitId getCommitId() {
        return getCommit();
    }

    @NotNull
    public ComparableName getRef() {
        return ref;
    }

    /** The key the file or ref label of the comment is looked up by. */
    @NotNull
    public String getRefName() {
        return ref.getName();
    }

    @Nullable
    public ServerComment getParentComment() {
        return parentComment;
    }

    @NotNull
    public StashRepository getRepository() {
        return ref.getRepository();
    }
}
