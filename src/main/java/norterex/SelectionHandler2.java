package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Selection handler that forwards the tree's current selection to a node viewer.
 */
class SelectionHandler2 extends TreeSelectionHandler {
    /**
     * Creates a one-shot handler and runs it for the given refresh cause.
     */
    public static void apply( NodeViewer target, RepositoryTree model, RefreshCause refreshCause ) {
        new SelectionHandler2(
                target,
                model).run(refreshCause);
    }

    private SelectionHandler2( NodeViewer target,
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
