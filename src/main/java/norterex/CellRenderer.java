package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the values, colors and text tokens of the cells of a row table, and the fixed colors of
 * its scheme.
 */
public interface CellRenderer {
    @NotNull
    Color getModifiedColor();

    @NotNull
    Color getForegroundColor();

    @NotNull
    Color getSelectionColor();

    @NotNull
    Color getConflictColor();

    @NotNull
    Color getIgnoredColor();

    @NotNull
    Color getChangeColor(boolean added);

    /** Forgets what was computed for the previous rows. */
    void reset();

    @Nullable
    Object getValue(int index, RowContext row);

    @Nullable
    Color getBackground(int index, RowContext row, boolean highlighted);

    @Nullable
    Color getForeground(int index, RowContext row, boolean highlighted);

    @Nullable
    Color getDecoration(int index, RowContext row);

    @Nullable
    Color getStateColor(int index, RowContext row, boolean selected, boolean focused, boolean hovered);

    List getTokens(int index, RowContext row);

    boolean isHighlighted();

    @Nullable
    String getText(ColumnKey key, int index, boolean multiple);
}
