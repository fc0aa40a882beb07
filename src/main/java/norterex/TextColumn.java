/*
 * Text column for comment rows: item text goes to TextValueColumn, while the cell is drawn by the
 * item itself, with renderFull for a plain cell and renderTo when filled with an index, which the
 * index does not affect.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic implementation of {@link FileTable} column
 * for the text of a {@link CommentItem}
 */
final class TextColumn extends TextValueColumn<CommentItem> {
    public TextColumn() {
        super("Text");
    }

    @Override
    @Nullable
    protected String getText(@NotNull CommentItem item) {
        return item.getText();
    }

    @Override
    protected void fillCell(@NotNull CommentItem item, @NotNull Renderer writer) {
        item.renderFull(writer);
    }

    @Override
    public void fillCellWithIndex(@NotNull CommentItem item, int index, @NotNull Renderer writer) {
        item.renderTo(writer);
    }
}
