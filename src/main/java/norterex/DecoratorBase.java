package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills the context menu of a table; a subclass adds its entries in front of the base ones.
 */
public abstract class DecoratorBase {
    @NotNull
    protected final FileTable table;
    @Nullable
    protected final RowHook hook;

    protected DecoratorBase(@NotNull FileTable table, @Nullable RowHook hook) {
        this.table = table;
        this.hook = hook;
    }

    /**
     * Updates the menu's empty state after the entries were added.
     */
    protected void decorate(@NotNull ActionMenuBuilder builder) {
        builder.refreshEmptyState();
    }
}
