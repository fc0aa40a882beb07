/*
 * Registers an SWT drop target on the tree widget's control for move and copy drops, and routes
 * each drag-over and drop through the subclass hooks. The dragged object comes from DragSupport
 * while an in-application drag is running, and otherwise from the event's transfer data. The
 * target is the PaintableTreeNode behind the item under the pointer. acceptDrop is asked on every
 * drag-over to decide the feedback and again at drop time, and performDrop runs only when that
 * second check agrees.
 */
package norterex;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets objects be dropped on the nodes of a tree; subclasses decide which drops they take.
 */
public abstract class TreeDropAdapter {

    @NotNull
    private final TreeWidget tree;

    protected TreeDropAdapter(@NotNull TreeWidget tree) {
        this.tree = tree;
    }

    /**
     * Starts taking drops: objects dragged within the application and text from elsewhere.
     */
    public void attach() {
        final DropTarget target = new DropTarget(tree.getTreeControl(), DND.DROP_MOVE | DND.DROP_COPY);
        // Only text is registered as a transfer type, and objects from within the application are
        // read from DragSupport instead of the event.
        target.setTransfer(new Transfer[]{TextTransfer.getInstance()});
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetEvent event) {
                event.feedback = DND.FEEDBACK_SELECT | DND.FEEDBACK_SCROLL | DND.FEEDBACK_EXPAND;
                final PaintableTreeNode node = nodeOf(event);
                final Object data = DragSupport.getDragged();
                // Setting DROP_NONE tells SWT that nothing can be dropped at this spot, whether
                // because no node is under the pointer or because acceptDrop refused.
                if (node == null || !acceptDrop(node, data != null ? data : event.data, event.detail == DND.DROP_MOVE, event)) {
                    event.detail = DND.DROP_NONE;
                }
            }

            @Override
            public void drop(DropTargetEvent event) {
                final PaintableTreeNode node = nodeOf(event);
                if (node == null) {
                    event.detail = DND.DROP_NONE;
                    return;
                }
                final Object dragged = DragSupport.getDragged();
                final Object data = dragged != null ? dragged : event.data;
                final boolean moving = event.detail == DND.DROP_MOVE;
                // Acceptance is asked again with the data as it stands at drop time, rather than
                // relying on the last drag-over.
                if (acceptDrop(node, data, moving, event)) {
                    // event.x and event.y are display coordinates, so the point is converted to
                    // the tree control's coordinates before performDrop gets it.
                    performDrop(node, data, tree.getTreeControl().toControl(new Point(event.x, event.y)), moving, event);
                } else {
                    event.detail = DND.DROP_NONE;
                }
            }
        });
    }

    /**
     * No item under the pointer, or an item whose data is not a PaintableTreeNode, gives null, and
     * both listeners treat that as a refused drop.
     */
    @Nullable
    private static PaintableTreeNode nodeOf(@NotNull DropTargetEvent event) {
        return event.item != null && event.item.getData() instanceof PaintableTreeNode ? (PaintableTreeNode) event.item.getData() : null;
    }

    protected abstract boolean acceptDrop(PaintableTreeNode target, Object data, boolean moving, DropTargetEvent event);

    protected abstract void performDrop(PaintableTreeNode target, Object data, Point location, boolean moving, DropTargetEvent event);
}
