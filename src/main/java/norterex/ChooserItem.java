package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of a commit view (a table or a commit graph panel) as actions and menu entries
 * see it: its value is the one selected node, or null when none or several are selected.
 */
public final class ChooserItem {
    @Nullable
    private final SelectionModel view;
    @Nullable
    private final GraphController graph;

    public ChooserItem(@NotNull SelectionModel view) {
        this.view = view;
        this.graph = null;
    }

    public ChooserItem(@NotNull GraphController graph) {
        this.view = null;
        this.graph = graph;
    }

    /** The table of the selection; null for a commit graph panel. */
    @Nullable
    public SelectionModel getView() {
        return view;
    }

    @Nullable
    public Object getValue() {
        final List selected = view != null ? view.getSelectedNodes() : graph.getSelectedNodes();
        return selected.size() == 1 ? selected.get(0) : null;
    }

    public boolean isDisposed() {
        if (view != null) {
            return view.isDisposed();
        }
        final org.eclipse.swt.widgets.Control control = graph.getOwnerRoot();
        return control != null && control.isDisposed();
    }
}
