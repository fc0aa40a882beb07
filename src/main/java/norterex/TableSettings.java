package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored table state handed to views and dialogs: the context of the stored bounds and the
 * keys of the tables' columns.
 */
public final class TableSettings implements ConfigManager {
    @NotNull
    private final StoredUiContext context;
    @NotNull
    private final Strings columns;

    public TableSettings(@NotNull StoredUiContext context, @NotNull Strings columns) {
        this.context = context;
        this.columns = columns;
    }

    @Override
    @NotNull
    public Strings getStrings() {
        return columns;
    }

    @Override
    @NotNull
    public StoredUiContext getUiContext() {
        return context;
    }
}
