/*
 * A Select All action that selects every row of the given files table when run.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Selects all rows of a table.
 */
final class SelectAllAction extends ActionBase {

    private final FileTable table;

    SelectAllAction(@NotNull FileTable table) {
        super("Select All");
        this.table = table;
    }

    @Override
    protected void execute() {
        table.selectAll();
    }
}
