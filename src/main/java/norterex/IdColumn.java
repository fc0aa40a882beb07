package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of the comments table that shows a comment's number.
 */
final class IdColumn extends StringColumn {
    public IdColumn() {
        super("Id");
    }

    @Override
    @Nullable
    protected String getText(@NotNull CommentItem item) {
        // Only comments read from data have a number.
        if (!(item instanceof BaseComment)) {
            return null;
        }
        return String.valueOf(((BaseComment) item).getSource().getId().getNumber());
    }
}
