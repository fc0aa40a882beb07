package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A comment item backed by a stored review comment.
 */
public interface ReviewCommentItem extends CommentItem {

    @NotNull
    CommentRecord getRecord();

    @NotNull
    String getText();
}
