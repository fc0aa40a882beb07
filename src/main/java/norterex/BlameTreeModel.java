package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What the tree of a blame view shows: its columns, the renderer of the tree column and the
 * drawer of the graph.
 */
public final class BlameTreeModel {
    @NotNull
    private final BlamePositionTable view;
    @NotNull
    private final TreeTableColumns tree;
    @NotNull
    private final GraphDrawer drawer;

    public BlameTreeModel(@NotNull BlamePositionTable view, @NotNull TreeTableColumns tree, @NotNull GraphDrawer drawer) {
        this.view = view;
        this.tree = tree;
        this.drawer = drawer;
    }

    @NotNull
    public BlamePositionTable getView() {
        return view;
    }

    @NotNull
    public List<Object> getColumns() {
        return tree.getColumns();
    }

    @NotNull
    public TreeRendererBase getTreeColumn() {
        return tree.getTreeColumn();
    }

    @NotNull
    public GraphDrawer getDrawer() {
        return drawer;
    }
}
