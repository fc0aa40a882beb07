/*
 * Routes the SWT item events of a file table's control to the matching handler on the FileTable:
 * measuring, filling, painting and erasing rows, and check or selection clicks. A SetData event
 * also runs a scroll to the selection that the table left pending.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Dispatches the item events of a table's SWT control to the table.
 */
final class TableItemListener implements Listener {

    private final FileTable table;

    TableItemListener(@NotNull FileTable table) {
        this.table = table;
    }

    @Override
    public void handleEvent(Event event) {
        switch (event.type) {
            case SWT.MeasureItem:
                table.onMeasureItem(event);
                break;
            case SWT.SetData:
                table.onSetData(event);
                // A scroll requested while the rows were not filled yet is done once they are.
                if (table.topRowPending) {
                    // Cleared before scheduling, so only the first SetData after the request
                    // queues a scroll.
                    table.topRowPending = false;
                    // Deferred so the scroll runs after the current SetData handling returns; the
                    // table may be disposed by then, hence the check.
                    event.display.asyncExec(() -> {
                        if (!table.isDisposed()) {
                            table.getTable().showSelection();
                        }
                    });
                }
                break;
            case SWT.PaintItem:
                table.onPaintItem(event);
                break;
            case SWT.EraseItem:
                table.onEraseItem(event);
                break;
            case SWT.Selection:
                // A click on a row's check box comes as a Selection event with detail CHECK and
                // goes to onCheck, not to the selection listeners.
                if (event.detail == SWT.CHECK) {
                    table.onCheck(event);
                } else {
                    table.notifySelectionChanged();
                }
                break;
            default:
                break;
        }
    }
}
