package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The id of a review comment; the pull request made of a comment thread is identified by its first
 * comment's id too.
 */
public final class CommentRef {
    private static final int SHORT_LENGTH = 8;

    private final String id;

    /**
     * Null for a missing or blank id.
     */
    @Nullable
    public static CommentRef of(@Nullable String id) {
        if (id == null || id.trim().isEmpty()) {
            return null;
        }
        return new CommentRef(id.trim());
    }

    private CommentRef(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String toIdString() {
        return id;
    }

    /**
     * The abbreviated id shown next to a comment.
     */
    @NotNull
    public String getNumber() {
        return id.length() > SHORT_LENGTH ? id.substring(0, SHORT_LENGTH) : id;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CommentRef && id.equals(((CommentRef) obj).id);
    }

    @Override
    public String toString() {
        return id;
    }
}
