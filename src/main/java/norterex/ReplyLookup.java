package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells whether a stored comment replies to a pull request comment.
 */
public final class ReplyLookup {

    /**
     * The id of the pull request comment the comment replies to, or null.
     */
    @Nullable
    public static String find(@NotNull ReviewableComment comment) {
        return comment.getReplyTo();
    }

    private ReplyLookup() {
    }
}
