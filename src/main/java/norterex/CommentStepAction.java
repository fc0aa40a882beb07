package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Next Comment and Previous Comment: selects the following or preceding comment of the Comments
 * view (the first or last one when none is selected) and opens it.
 */
final class CommentStepAction extends ActionBase {
    private final CommentsTabController controller;
    private final boolean next;

    CommentStepAction(@NotNull CommentsTabController controller, boolean next) {
        this.controller = controller;
        this.next = next;
        setTitle(Messages.get(next ? "Next Comment" : "Previous Comment"));
    }

    @Override
    protected void run() {
        final FileTable table = controller.table;
        if (table == null || table.getRowCount() == 0) {
            return;
        }
        final int selected = table.getSelectionIndex();
        final int index = selected < 0 ? (next ? 0 : table.getRowCount() - 1) : selected + (next ? 1 : -1);
        if (index < 0 || index >= table.getRowCount()) {
            return;
        }
        table.selectRow(index);
        new OpenSingleItemAction(controller).run();
    }
}
