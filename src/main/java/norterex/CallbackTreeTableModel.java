/*
 * Adapts repository tree nodes to a tree table. Only RepositoryTreeNode values have children; any
 * other value has none and shows its string form. Measuring and painting each ask the callbacks
 * for a view of the value and put the view's width plus the text indent before the text, so the
 * painted text lands where the measured width allowed for it.
 */
package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The model of the repositories tree: children and texts come from the tree nodes, the cells are
 * painted by the views the callbacks create.
 */
public final class CallbackTreeTableModel implements TreeTableModel {

    @NotNull
    private final NodeViewCallbacks callbacks;
    @NotNull
    private final TreeModelOptions options;

    public CallbackTreeTableModel(@NotNull NodeViewCallbacks callbacks, @NotNull TreeModelOptions options) {
        this.callbacks = callbacks;
        this.options = options;
    }

    @NotNull
    @Override
    public List getChildren(@NotNull Object value) {
        return value instanceof RepositoryTreeNode ? ((RepositoryTreeNode) value).getChildren() : Collections.emptyList();
    }

    @NotNull
    @Override
    public String getText(@NotNull Object value) {
        return value instanceof RepositoryTreeNode ? ((RepositoryTreeNode) value).getText() : String.valueOf(value);
    }

    @Override
    public void measure(@NotNull Object value, @NotNull Event event) {
        // The view is made with selection false, since measuring has no selection state.
        final EventHandler view = callbacks.createView(value, CellContext.of(event, false));
        // Without a graphics context the text cannot be measured, so the width already in the
        // event is kept.
        int width = event.gc != null ? event.gc.textExtent(getText(value)).x : event.width;
        int height = event.height;
        if (view != null) {
            // For example, text 50 wide, view 16 wide and indent 4 give width 70. The height is
            // the larger of the row and the view, plus the row padding.
            width += view.getWidth() + options.getTextIndent();
            height = Math.max(height, view.getHeight());
        }
        event.width = width;
        event.height = height + options.getRowPadding();
    }

    @Override
    public boolean paint(@NotNull Object value, @NotNull Event event, boolean selected) {
        // Without a graphics context nothing is drawn, and false is returned.
        if (event.gc == null) {
            return false;
        }
        final EventHandler view = callbacks.createView(value, CellContext.of(event, selected));
        int x = event.x;
        if (view != null) {
            view.draw(x, event.y, event.height, event);
            x += view.getWidth() + options.getTextIndent();
        }
        final String text = getText(value);
        final int textHeight = event.gc.textExtent(text).y;
        // Centers the text vertically: with a cell height of 20 and a text height of 14 it is
        // drawn 3 below the cell top.
        event.gc.drawText(text, x, event.y + (event.height - textHeight) / 2, true);
        return true;
    }
}
