package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The review data of one stored comment: its id, the comment it answers, author, last editor, text
 * and where it was written. Records are equal when their ids are.
 */
public final class CommentRecord {
    private final CommentRef id;
    private final ReviewableComment comment;

    /**
     * Null for a comment without usable id.
     */
    @Nullable
    public static CommentRecord from(@NotNull ReviewableComment comment) {
        final CommentRef id = CommentRef.of(comment.getId());
        return id != null ? new CommentRecord(id, comment) : null;
    }

    private CommentRecord(@NotNull CommentRef id, @NotNull ReviewableComment comment) {
        this.id = id;
        this.comment = comment;
    }

    @NotNull
    public CommentRef getId() {
        return id;
    }

    @Nullable
    public CommentRef getParentRef() {
        return CommentRef.of(comment.getParentId());
    }

    @NotNull
    public String getText() {
        return comment.getText();
    }

    @NotNull
    public PersonInfo getAuthor() {
        return comment.getAuthor();
    }

    @Nullable
    public PersonInfo getLastEditor() {
        return comment.getEditor();
    }

    @NotNull
    public RefId getTargetRef() {
        return new RefId(comment.getCommit());
    }

    @Nullable
    public RepoPath getFilePath() {
        return comment.getFile();
    }

    @Nullable
    public Integer getTargetLocation() {
        return comment.getLine();
    }

    public boolean isOutdated() {
        return comment.isOutdated();
    }

    /**
     * The stored comment, which replies and edits are written against.
     */
    @NotNull
    public ReviewableComment getPosition() {
        return comment;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CommentRecord && id.equals(((CommentRecord) obj).id);
    }

    @Override
    public String toString() {
        return id + ": " + getText();
    }
}
