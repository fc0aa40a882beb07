package norterex;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Sets up dragging the selected files out of a file table.
 */
final class TableConfig {
    private TableConfig() {
    }

    /**
     * A drag may start on the name columns of a selected row and carries the selected files' paths.
     *
     * @param operations the DND operations offered, e.g. copy and move
     */
    static void apply(@NotNull FileTable table, int operations, @NotNull FileTransferHandler handler) {
        final Table control = table.getTable();
        final DragSource source = new DragSource(control, operations);
        source.setTransfer(handler.getTransfer());
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                final Point point = new Point(event.x, event.y);
                final TableItem item = control.getItem(point);
                final int column = item != null ? columnAt(control, item, point) : -1;
                event.doit = column >= 0 && handler.isNameColumn(control, column) && !table.getSelection().isEmpty();
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = handler.toFilePaths(table.getSelection());
            }
        });
    }

    private static int columnAt(@NotNull Table table, @NotNull TableItem item, @NotNull Point point) {
        for (int i = 0; i < table.getColumnCount(); i++) {
            final Rectangle bounds = item.getBounds(i);
            if (bounds.contains(point)) {
                return i;
            }
        }
        return -1;
    }
}
