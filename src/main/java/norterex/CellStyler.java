package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides the look of the cells of one row: its colors, null for the default, and the two offsets
 * its cells are laid out by.
 */
public interface CellStyler<T> {
    int getIndex(T row);

    int getNextIndex(T row);

    @Nullable
    Color getForegroundColor(@NotNull T row);

    @Nullable
    Color getBackgroundColor(@NotNull T row);
}
