package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic implementation of {@link FileTable} column
 * which displays {@link CommentItem#getCommitId}
 */
final class CommitColumn extends StringColumn {
    public CommitColumn() {
        super("Commit");
    }

    @Override
    @Nullable
    protected String getText(@NotNull CommentItem item) {
        // The id is shortened for display only; sorting in StringColumn compares this shortened
        // text too.
        return CommitIdFormat.shorten(item.getCommitId());
    }
}
