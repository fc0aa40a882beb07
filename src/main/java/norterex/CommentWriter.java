package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds comments to a pull request.
 */
public interface CommentWriter {

    /**
     * Adds the text as comment at the anchor, in the review thread if one is given.
     */
    void addComment(@NotNull String text, @Nullable ReviewThread thread, @NotNull PullRequestComment anchor) throws GitCommandException;
}
