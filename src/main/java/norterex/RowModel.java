package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the style of table rows; null for rows drawn in the default style.
 */
public interface RowModel {
    @Nullable
    RowStyle getRowStyle(@NotNull TableRow row);
}
