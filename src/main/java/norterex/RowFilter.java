package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which rows of a table are shown, and for a hidden row why it is hidden.
 */
public abstract class RowFilter<T> {

    /**
     * Whether the row is shown, or the reason it is not; context is what the table passes along,
     * e.g. the state of the view, and may be null.
     */
    @NotNull
    protected abstract RowVisibility resolveRowVisibility(@NotNull T row, @Nullable Object context);

    /**
     * Whether the row is shown.
     */
    public boolean accepts(@NotNull T row) {
        return resolveRowVisibility(row, null) == RowVisibility.visible;
    }
}
