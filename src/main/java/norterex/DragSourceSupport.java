package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Lets rows of a table be dragged within the application; the drop side reads the dragged
 * items through getDraggedItems.
 */
public final class DragSourceSupport {

    @NotNull
    private static List draggedItems = Collections.emptyList();

    private DragSourceSupport() {
    }

    /** The items of the drag in progress; empty when none is. */
    @NotNull
    public static List getDraggedItems() {
        return draggedItems;
    }

    /**
     * @param operations the DND operations allowed, e.g. DND.DROP_MOVE
     * @param items      the items a drag of the row item at the column carries
     * @param theme      the theme of the table the rows come from
     */
    public static void install(@NotNull SelectionModel table, int operations, @NotNull BiFunction<Object, Integer, List> items,
                               @NotNull JournalDragHandler handler, @NotNull Supplier<RowColors> theme) {
        if (!(table.getControl() instanceof Table)) {
            return;
        }
        final Table control = (Table) table.getControl();
        final DragSource source = new DragSource(control, operations);
        source.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        source.addDragListener(new DragSourceListener() {
            @Override
            public void dragStart(DragSourceEvent event) {
                final Point point = new Point(event.x, event.y);
                final TableItem item = control.getItem(point);
                final List dragged = new ArrayList();
                // Each row's item comes as a pair of the item and its text; the drop side reads the items.
                for (Object pair : item != null ? items.apply(item.getData(), columnAt(control, item, point)) : Collections.emptyList()) {
                    dragged.add(pair instanceof ControlPair ? ((ControlPair) pair).first : pair);
                }
                event.doit = handler.canDrag(dragged);
                draggedItems = event.doit ? dragged : Collections.emptyList();
                if (!event.doit) {
                    handler.showRefusal();
                }
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = String.valueOf(draggedItems);
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                draggedItems = Collections.emptyList();
                if (event.detail == DND.DROP_NONE) {
                    handler.showRefusal();
                }
            }
        });
    }

    private static int columnAt(@NotNull Table table, @NotNull TableItem item, @NotNull Point point) {
        for (int i = 0; i < Math.max(1, table.getColumnCount()); i++) {
            if (item.getBounds(i).contains(point)) {
                return i;
            }
        }
        return 0;
    }
}
