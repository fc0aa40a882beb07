package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Selection handler that forwards the tree's current selection to a node viewer.
 */
class NodeViewerSelectionHandler extends TreeSelectionHandler {
    /**
     * Creates a one-shot handler and runs it for the given refresh cause.
     */
    public static void apply( NodeViewer target, RepositoryTree model, RefreshCause refreshCause ) {
        new NodeViewerSelectionHandler(
                target,
                model).run(refreshCause);
    }

    /**
     * Keeps the node viewer on the tree's selection: the handler runs at once, for the tree just
     * built, and again after each change of the tree. The decorators of the table model fill in
     * the tree's rows and do not change the selection, so they need no run of their own.
     */
    public static void apply( NodeViewer target, RepositoryTree model, RepositoryTableModel tableModel ) {
        final NodeViewerSelectionHandler handler = new NodeViewerSelectionHandler(target, model);
        handler.run(() -> true);
        model.addListener(() -> handler.run(() -> false));
    }

    private NodeViewerSelectionHandler( NodeViewer target,
                               RepositoryTree model ) {
        super(model);
        this.target = target;
    }

    protected void onSelection( @Nullable ModelNode item, boolean b ) {
        target.setNode(item);
    }

    @Override
    protected void onSelectionChanged( @Nullable SelectableItem selectedNode, boolean rebuilt ) {
        // The rebuilt flag is passed on but the viewer only receives the node.
        onSelection((ModelNode)selectedNode, rebuilt);
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    private final NodeViewer target;
}
