/*
 * Base CellRenderer whose color getters are final and read a shared ColorScheme, while most
 * per-cell queries answer null, false or an empty list, so subclasses override only the cells they
 * fill.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EmptyRenderer implements CellRenderer {
    @NotNull
    @Override
    public final Color getModifiedColor() {
        return this.scheme.getModified();
    }

    @NotNull
    @Override
    public final Color getForegroundColor() {
        return this.scheme.getForeground();
    }

    @NotNull
    @Override
    public final Color getSelectionColor() {
        return this.scheme.getSelection();
    }

    @NotNull
    @Override
    public final Color getConflictColor() {
        return this.scheme.getConflict();
    }

    @NotNull
    @Override
    public final Color getIgnoredColor() {
        return this.scheme.getIgnored();
    }

    @NotNull
    @Override
    public final Color getChangeColor(boolean added) {
        return added ? this.scheme.getAdded() : this.scheme.getRemoved();
    }

    /**
     * Set once in the constructor and readable by subclasses.
     */
    protected final ColorScheme scheme;

    @Override
    public void reset() {
    }

    @Nullable
    @Override
    public Object getValue(int index, RowContext row) {
        return null;
    }

    @Nullable
    @Override
    public Color getBackground(int index, RowContext row, boolean highlighted) {
        return null;
    }

    @Nullable
    @Override
    public Color getForeground(int index, RowContext row, boolean highlighted) {
        return null;
    }

    @Nullable
    @Override
    public Color getDecoration(int index, RowContext row) {
        return null;
    }

    @Nullable
    @Override
    public Color getStateColor(int index, RowContext row, boolean selected, boolean focused, boolean hovered) {
        // The only cell query with a default color: a cell that is both focused and hovered in a
        // dark scheme gets the modified color, and every other case gets null.
        return focused && hovered && this.scheme.isDark() ? this.scheme.getModified() : null;
    }

    @Override
    public List getTokens(int index, RowContext row) {
        // Collections.emptyList is immutable, so callers must not add tokens to the returned list.
        return Collections.emptyList();
    }

    @Override
    public boolean isHighlighted() {
        return false;
    }

    @Nullable
    @Override
    public String getText(ColumnKey key, int index, boolean multiple) {
        return null;
    }

    public EmptyRenderer(@NotNull ColorScheme scheme) {
        this.scheme = scheme;
    }
}
