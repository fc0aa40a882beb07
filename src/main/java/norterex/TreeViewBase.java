/*
 * Base of the log tree's row renderers. Subclasses supply the theme, the painting of a node, its
 * paths and the label drawing for view nodes, labeled nodes and graph rows. This class supplies a
 * plain cell, plain-text labels and the label for nodes the lookup knows.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rows of a log tree: how each node is painted and labelled. Nodes that the lookup knows are
 * special and drawn as their ref set; the others get their own label.
 */
abstract class TreeViewBase extends TableRowRenderer {
    @NotNull
    protected final RefPairsProvider host;
    @NotNull
    protected final NodeLookup search;
    @NotNull
    protected final NodeColorScheme scheme;

    protected TreeViewBase(@NotNull RefPairsProvider host, @NotNull NodeLookup search, @NotNull NodeColorScheme scheme) {
        this.host = host;
        this.search = search;
        this.scheme = scheme;
    }

    @NotNull
    public abstract RefChangeListener getTheme();

    protected abstract void paintNode(ViewNode node, int startX, int itemHeight, int columnWidth, int startY, GC gc, Color lineColor,
                                      Color backgroundColor, Display display, PaintContext hb, PaintState hc, Event event);

    @Nullable
    protected abstract List getPaths(ViewNode node, boolean small);

    protected abstract void drawLabel(@NotNull ViewNode node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow);

    protected abstract void drawLabel(@NotNull LabeledNode node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow);

    protected abstract void drawLabel(@NotNull GraphRow node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow);

    /**
     * Ignores the GC, display and event, so the cell depends only on the node, the height and
     * whether the row is selected.
     */
    @NotNull
    protected RowCell createCell(@NotNull NodeContext node, int cellHeight, boolean selected, GC gc, Display display, Event event) {
        return new RowCell(node, cellHeight, selected);
    }

    /** Appends the plain label of the node, e.g. for tooltips and copying. */
    public void appendLabel(ViewNode node, StringBuilder text) {
        // StringBuilder.append(Object) uses the node's toString and appends "null" for a null
        // node.
        text.append(node);
    }

    public void appendLabel(GraphRow node, StringBuilder text) {
        text.append(node);
    }

    /**
     * The width is ignored here, so a node is special exactly when the lookup returns non-null.
     */
    protected boolean isSpecial(@NotNull ViewNode node, int cellWidth) {
        return search.lookup(node) != null;
    }

    protected void drawSpecial(@NotNull ViewNode node, int cellWidth, @NotNull Renderer renderer, BooleanFlag forceGrow) {
        // On a node the lookup does not know, String.valueOf writes the text "null".
        renderer.append(String.valueOf(search.lookup(node)));
    }

    protected void drawDefault(@NotNull ViewNode node, @NotNull Renderer renderer) {
        // Falls back to the node's toString, or "null" for a null node.
        renderer.append(String.valueOf(node));
    }
}
