package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A source of rows that renderers and editors read by index.
 */
public interface RowContext {

    int getItemCount();

    /**
     * The item shown in the row, or null when the index is out of range.
     */
    @Nullable
    Object getItem(int index);
}
