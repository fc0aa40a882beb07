package norterex;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment shown in the comments table and below the diff: who wrote it, on which commit, its
 * text, and how it renders itself.
 */
public interface CommentItem {

    /** Whether the current user is mentioned in the text. */
    boolean isUserMentioned();

    /** Whether the current user wrote the comment. */
    boolean isAuthoredByUser();

    @NotNull
    String getAuthor();

    /** The user names mentioned in the text. */
    @NotNull
    List getMentions();

    @NotNull
    String getBody();

    @NotNull
    CommitId getCommit();

    @NotNull
    Date getDate();

    /** Whether the comment is not yet sent. */
    boolean isPending();

    boolean isHidden();

    /** Writes author and date; false when nothing was written. */
    boolean renderHeader(@NotNull Renderer renderer, @NotNull DateFormat format);

    void renderBody(@NotNull Renderer renderer);

    void renderLinks(@NotNull Renderer renderer);

    @NotNull
    default CommitId getCommitId() {
        return getCommit();
    }

    @Nullable
    default String getText() {
        return getBody();
    }

    /** The commented file, null for a comment on the whole commit. */
    @Nullable
    default RepoPath getPath() {
        return this instanceof Replyable ? ((Replyable) this).getFilePath() : null;
    }

    /** Renders the comment as it is shown in full: its body. */
    default void renderFull(@NotNull Renderer renderer) {
        renderBody(renderer);
    }

    /** Renders the comment as one plain text. */
    default void renderTo(@NotNull Renderer renderer) {
        String text = getText();
        if (text != null) {
            renderer.append(text);
        }
    }
}
