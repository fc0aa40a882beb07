package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The column states of the tables of views and dialogs, each kept under its table's key for the
 * session.
 */
public final class TableStates {

    public static final TableStates INSTANCE = new TableStates();

    private TableStates() {
    }

    /**
     * The column state of the table with the key, e.g. "jira.select".
     */
    @NotNull
    public Options getButton(@NotNull String key) {
        return FileTable.getStoredState(key);
    }
}
