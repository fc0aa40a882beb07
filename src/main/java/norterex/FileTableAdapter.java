package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives a panel access to the file table of its files tab.
 */
public final class FileTableAdapter {
    private final FileTable table;

    public FileTableAdapter(@NotNull FileTable table) {
        this.table = table;
    }

    @NotNull
    public FileTable getTable() {
        return table;
    }
}
