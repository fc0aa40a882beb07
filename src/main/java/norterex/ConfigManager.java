package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stored user interface state (table layouts, remembered entries) that views and dialogs
 * read and write.
 */
public interface ConfigManager {

    /**
     * Remembered strings, such as recently entered repositories.
     */
    @NotNull
    Strings getStrings();

    @NotNull
    StoredUiContext getUiContext();

    /** The user interface context the dialogs' remembered state goes with. */
    @NotNull
    default StoredUiContext getState() {
        return getUiContext();
    }

    /**
     * The stored column states of the tables, by table key.
     */
    @NotNull
    default TableStates getSettings() {
        return TableStates.INSTANCE;
    }
}
