/*
 * Installs an SWT drop target on the selection model's table, accepting text transfers as move or
 * copy. The listener remembers the user's operation from dragEnter and dragOperationChanged. On
 * each dragOver it finds the row under the pointer and asks the handler whether the dragged items
 * can go there, setting the feedback. The items come from DragSourceSupport, not from the event
 * data. On drop it finds the row again and calls the move or the squash method; a control that is
 * not a Table gets no drop target.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Lets commits dragged within the application be dropped onto rows of a journal table: a plain
 * drop moves them, a drop with the copy modifier squashes them into the row's commit.
 */
public final class DropTargetSupport {

    private DropTargetSupport() {
    }

    public static void install(@NotNull SelectionModel table, @NotNull CommitMoveDropHandler handler) {
        if (!(table.getControl() instanceof Table)) {
            return;
        }
        final Table control = (Table) table.getControl();
        // Only move and copy are offered; copy stands for squashing into the row's commit.
        final DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter() {
            /** The operation the user chose (move, or copy to squash); a refused row's none does not replace it. */
            private int operation;

            @Override
            public void dragEnter(DropTargetEvent event) {
                operation = event.detail;
            }

            @Override
            public void dragOperationChanged(DropTargetEvent event) {
                operation = event.detail;
            }

            @Override
            public void dragOver(DropTargetEvent event) {
                // The squash check and the squash call both pass 0 as the third argument.
                final int row = rowAt(control, event);
                final List items = DragSourceSupport.getDraggedItems();
                final boolean squash = operation == DND.DROP_COPY;
                // A pointer over no row gives -1 and is refused before the handler is asked.
                final boolean allowed = row >= 0 && (squash ? handler.canMoveAndSquash(items, row, 0) : handler.canMoveCommits(items, row));
                event.detail = allowed ? operation : DND.DROP_NONE;
            }

            @Override
            public void drop(DropTargetEvent event) {
                final int row = rowAt(control, event);
                final List items = DragSourceSupport.getDraggedItems();
                // A drop outside any row does nothing.
                if (row < 0) {
                    return;
                }
                // Whether to squash is read from event.detail here, not from the remembered
                // operation.
                if (event.detail == DND.DROP_COPY) {
                    handler.moveAndSquashCommits(items, row, 0);
                } else {
                    handler.moveCommits(items, row);
                }
            }
        });
    }

    private static int rowAt(@NotNull Table table, @NotNull DropTargetEvent event) {
        // The event's x and y are display coordinates, so they are converted to the table's own
        // coordinates before the hit test.
        final Point point = table.toControl(event.x, event.y);
        final TableItem item = table.getItem(point);
        return item != null ? table.indexOf(item) : -1;
    }
}
