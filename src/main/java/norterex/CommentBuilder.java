package norterex;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds a review comment: on a commit, or at the position of another comment, which it then
 * answers.
 */
public final class CommentBuilder {

    @NotNull
    private final CommitId commit;
    @Nullable
    private final RepoPath file;
    @Nullable
    private final Integer line;
    @Nullable
    private final String parentId;
    @NotNull
    private String text = "";
    @NotNull
    private PersonInfo author = PersonInfo.UNKNOWN;
    @Nullable
    private PersonInfo editor;

    private CommentBuilder(@NotNull CommitId commit, @Nullable RepoPath file, @Nullable Integer line, @Nullable String parentId) {
        this.commit = commit;
        this.file = file;
        this.line = line;
        this.parentId = parentId;
    }

    /**
     * A comment on the whole commit.
     */
    @NotNull
    public static CommentBuilder forCommit(@NotNull CommitId commit) {
        return new CommentBuilder(commit, null, null, null);
    }

    /**
     * A comment at the place of the given one, answering it.
     */
    @NotNull
    public static CommentBuilder forPosition(@NotNull ReviewableComment position) {
        return new CommentBuilder(position.getCommit(), position.getFile(), position.getLine(), position.getId());
    }

    public void setText(@NotNull String text) {
        this.text = text;
    }

    public void setAuthor(@NotNull PersonInfo author) {
        this.author = author;
    }

    public void setEditor(@Nullable PersonInfo editor) {
        this.editor = editor;
    }

    /**
     * The comment, with a new id.
     */
    @NotNull
    public ReviewableComment build() {
        return new StoredComment(UUID.randomUUID().toString(), parentId, null, text, author, editor, commit, file, line, false);
    }
}
