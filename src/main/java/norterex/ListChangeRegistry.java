/*
 * Turns a view into a drop target for rows dragged with ListChangeHelper. It reads the drag state
 * that ListChangeHelper keeps in static fields, so a drop is only accepted while such a drag is in
 * progress. Both dragOver and drop work out the top-level row under the pointer and ask the
 * callback first. An accepted drop becomes a move when the rows came from this same view, and an
 * insert otherwise.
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
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Lets rows dragged with {@link ListChangeHelper} be dropped on a view: rows from the same view
 * are moved, rows from elsewhere inserted, as far as the callback accepts it.
 */
public final class ListChangeRegistry {

    private ListChangeRegistry() {
    }

    public static void register(@NotNull SelectionModel view, @NotNull ListChangeCallback callback) {
        final Control control = view.getControl();
        // A view without a control gets no drop target, so drops on it are never possible.
        if (control == null) {
            return;
        }
        final DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetEvent event) {
                if (!accepts(view, callback, rowAt(control, event))) {
                    // This runs on every dragOver, so the pointer shows "no drop" over each row
                    // the callback refuses.
                    event.detail = DND.DROP_NONE;
                }
            }

            @Override
            public void drop(DropTargetEvent event) {
                final int row = rowAt(control, event);
                // The row under the pointer at release is checked again, because it can differ
                // from the last row that dragOver approved.
                if (!accepts(view, callback, row)) {
                    return;
                }
                final List items = ListChangeHelper.getDraggedItems();
                // Identity comparison: a move also receives the row the drag started at, which
                // ListChangeHelper recorded at drag start.
                if (ListChangeHelper.getDraggedFrom() == view) {
                    callback.applyMove(items, row, ListChangeHelper.getDraggedRow());
                } else {
                    callback.applyInsert(items, row);
                }
            }
        });
    }

    private static boolean accepts(@NotNull SelectionModel view, @NotNull ListChangeCallback callback, int row) {
        final List items = ListChangeHelper.getDraggedItems();
        // A row of -1 means there is no usable row under the pointer. An empty list means no
        // ListChangeHelper drag is in progress.
        if (row < 0 || items.isEmpty()) {
            return false;
        }
        return ListChangeHelper.getDraggedFrom() == view
               ? callback.acceptsMove(items, row, ListChangeHelper.getDraggedRow())
               : callback.acceptsInsert(items, row);
    }

    private static int rowAt(@NotNull Control control, @NotNull DropTargetEvent event) {
        // Event coordinates are relative to the display, so they are converted before the hit
        // test.
        final Point point = control.toControl(event.x, event.y);
        if (control instanceof Table) {
            final Table table = (Table) control;
            final TableItem item = table.getItem(point);
            return item != null ? table.indexOf(item) : -1;
        }
        if (control instanceof Tree) {
            final Tree tree = (Tree) control;
            final TreeItem item = tree.getItem(point);
            // Child items yield -1, so drops only land on top-level rows, and indexOf counts among
            // the top-level items.
            return item != null && item.getParentItem() == null ? tree.indexOf(item) : -1;
        }
        return -1;
    }
}
