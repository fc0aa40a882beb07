package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Column of the comments table that shows who a comment is assigned to, its author.
 */
final class AssigneeColumn extends StringColumn {
    public AssigneeColumn() {
        super("Assignee");
    }

    @Override
    @Nullable
    protected String getText(@NotNull CommentItem item) {
        return item.getAuthor();
    }
}
