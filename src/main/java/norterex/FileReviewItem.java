package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A review comment on a whole commit rather than on a line; it writes its own text.
 */
public interface FileReviewItem extends ReviewCommentItem {

    void write(@NotNull Renderer sink);
}
