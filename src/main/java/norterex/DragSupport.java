package norterex;

import java.util.function.Function;

import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the nodes of a tree draggable. Within the application the dragged object itself is
 * handed to the drop target; other applications get its text.
 */
public final class DragSupport {

    @Nullable
    private static Object dragged;

    private DragSupport() {
    }

    /**
     * @param operations the DND operations allowed, e.g. DND.DROP_MOVE
     * @param data       the object dragged for a node, null if the node cannot be dragged
     */
    public static void install(@NotNull TreeWidget tree, int operations, @NotNull Function<Object, Object> data) {
        final DragSource source = new DragSource(tree.getTreeControl(), operations);
        source.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                final Object node = tree.getSelected();
                dragged = node != null ? data.apply(node) : null;
                event.doit = dragged != null;
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = String.valueOf(dragged);
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                dragged = null;
            }
        });
    }

    /**
     * The object of the drag under way in this application, null if there is none.
     */
    @Nullable
    public static Object getDragged() {
        return dragged;
    }
}
