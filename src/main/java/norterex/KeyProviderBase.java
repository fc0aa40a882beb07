package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tree column that shows a key of each row, e.g. a name, only where it changes from the row
 * above.
 */
public abstract class KeyProviderBase<T> {

    /**
     * The key of the row, null when the cell stays empty because the key did not change.
     *
     * @param parent the row above, null for the first row
     */
    @Nullable
    protected abstract String groupKey(@NotNull T node, @Nullable T parent);

    /** The text of the cell. */
    @NotNull
    public String getText(@NotNull T node, @Nullable T parent) {
        String key = groupKey(node, parent);
        return key != null ? key : "";
    }
}
