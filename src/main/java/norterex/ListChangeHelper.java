package norterex;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the selected rows of a view be dragged within the application; the drop side, see
 * {@link ListChangeRegistry}, reads them through {@link #getDraggedItems()}.
 */
public final class ListChangeHelper {

    @NotNull
    private static List draggedItems = Collections.emptyList();
    @Nullable
    private static SelectionModel draggedFrom;
    private static int draggedRow = -1;

    private ListChangeHelper() {
    }

    /** The rows of the drag in progress; empty when none is. */
    @NotNull
    static List getDraggedItems() {
        return draggedItems;
    }

    /** The view the drag in progress started in, null when none is. */
    @Nullable
    static SelectionModel getDraggedFrom() {
        return draggedFrom;
    }

    /** The row the drag in progress started at, -1 when none is. */
    static int getDraggedRow() {
        return draggedRow;
    }

    /**
     * Makes the view's selected rows draggable with the given DND operations. A drag only starts
     * if the handler can apply removing them from their place.
     *
     * @param data        what the drag carries for other applications, null for the rows' text
     * @param colorScheme the scheme the rows are drawn with
     */
    public static void attach(@NotNull SelectionModel view, int operations, @NotNull ListChangeHandler handler,
                              @Nullable Object data, @NotNull Supplier colorScheme) {
        final Control control = view.getControl();
        if (control == null) {
            return;
        }
        final DragSource source = new DragSource(control, operations);
        source.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                final List selected = view.getSelectedNodes();
                final Object root = view.getFocused();
                event.doit = !selected.isEmpty() && root != null
                             && handler.accepts(selected, Collections.emptyList(), root, true);
                if (event.doit) {
                    draggedItems = selected;
                    draggedFrom = view;
                    draggedRow = view.getItems().indexOf(root);
                }
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = data != null ? String.valueOf(data) : String.valueOf(draggedItems);
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                draggedItems = Collections.emptyList();
                draggedFrom = null;
                draggedRow = -1;
            }
        });
    }
}
