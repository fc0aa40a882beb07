package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Copies the selected rows of a table, tab-separated, to the clipboard.
 */
final class CopySelectionAction extends ActionBase {

    private final FileTable table;

    CopySelectionAction(@NotNull FileTable table) {
        super("Copy");
        this.table = table;
    }

    @Override
    protected void execute() {
        table.copySelection();
    }
}
