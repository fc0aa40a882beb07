/*
 * Wires a selection model's control to row painting, hover tooltips and row activation by adding
 * SWT listeners, and binds nothing when the model has no control. Paint events hand each row to
 * the row drawer, hovering looks up the row under the pointer, and default selection activates the
 * focused row.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects a blame tree with its drawing, tooltips and double-clicks.
 */
public final class TreeBinder {

    private TreeBinder() {
    }

    public static void bind(@NotNull SelectionModel tree, @NotNull BlameTreeListener listener, @NotNull GraphDrawer drawer,
                            @NotNull BusyCursors tooltips, @NotNull BindingSettings settings, @NotNull RowDrawer rowDrawer) {
        Control control = tree.getControl();
        if (control == null) {
            return;
        }
        control.addListener(SWT.PaintItem, event -> {
            Object row = event.item != null ? event.item.getData() : null;
            // Items that carry no data are skipped, and the drawer is never prepared for them.
            if (row == null) {
                return;
            }
            // The drawer holds the event's GC only while this row is drawn, and the finally clears
            // it even when drawing throws, so the drawer never keeps the GC of a finished paint
            // event.
            drawer.prepare(event.gc);
            try {
                rowDrawer.drawRow(row, event.x, event.y, drawer, new TreeItemLayout(event.width, event.height), new TreePaintContext(event.gc), event.detail);
            } finally {
                drawer.prepare(null);
            }
        });
        if (settings.isTooltips()) {
            control.addListener(SWT.MouseHover, event -> {
                Object row = rowAt(control, new Point(event.x, event.y));
                // Hovering over blank space, or over a control that is neither Tree nor Table,
                // sets a null tooltip and clears the previous row's text.
                control.setToolTipText(row != null ? drawer.getTooltip(row) : null);
            });
        }
        control.addListener(SWT.DefaultSelection, event -> {
            Object row = tree.getFocused();
            if (row != null) {
                listener.rowActivated(row);
            }
        });
    }

    /**
     * Only Tree and Table can find an item at a point; any other control, or a point below the
     * last row, gives null.
     */
    @Nullable
    private static Object rowAt(@NotNull Control control, @NotNull Point point) {
        Item item = null;
        if (control instanceof Tree) {
            item = ((Tree) control).getItem(point);
        } else if (control instanceof Table) {
            item = ((Table) control).getItem(point);
        }
        return item != null ? item.getData() : null;
    }
}
