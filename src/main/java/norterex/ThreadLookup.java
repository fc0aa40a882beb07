package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells whether a stored comment answers one of a set of comments.
 */
public final class ThreadLookup {

    /**
     * The id among the given ones that the comment answers, or null.
     */
    @Nullable
    public static String find(@NotNull ReviewableComment comment, @NotNull Set<String> ids) {
        final String parentId = comment.getParentId();
        return parentId != null && ids.contains(parentId) ? parentId : null;
    }

    private ThreadLookup() {
    }
}
