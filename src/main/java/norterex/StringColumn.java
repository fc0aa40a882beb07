package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Basic implementation of {@link FileTable} column for a {@link String} value
 * which displays and sorts by {@link #getText}
 */
public abstract class StringColumn extends TableColumnBase {
    @Nullable
    protected abstract String getText(@NotNull CommentItem item);

    protected StringColumn(String title) {
        super(title);
    }

    @Override
    public final void renderCell(@NotNull CommentItem item, @NotNull Renderer writer) {
        // A null text leaves the cell empty; compare gets the same null from getText.
        String text = getText(item);
        if (text != null) {
            writer.write(text);
        }
    }

    @Override
    public int compare(@NotNull CommentItem o1, @NotNull CommentItem o2, boolean reverse) {
        return Comparators.applyOrder(
                Comparators.compare(getText(o1), getText(o2)),
                reverse
        );
    }
}
