/*
 * Checkable action bound to one sort-mode node, checked exactly when that node is the viewer's
 * selected item. It re-syncs its check state on construction and on every notifier event. Running
 * it selects the node, fires the notifier with that node and then flushes the viewer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SelectionSynchronizer extends ActionBase {
    private final SortMode node;
    private final CommitGraphViewer nodeCache;
    private final ChangeNotifier notifier;

    public SelectionSynchronizer(@NotNull SortMode p_node, @NotNull CommitGraphViewer p_nodeCache,
                                 @NotNull ChangeNotifier p_notifier) {
        // p_node cannot be null
        // p_nodeCache cannot be null
        // p_notifier cannot be null
        node = p_node;
        nodeCache = p_nodeCache;
        notifier = p_notifier;
        setVisible(true);
        setEnabled(true);
        setCheckable(true);
        // Syncing before the listener is registered sets the initial check state; later changes
        // arrive through the notifier.
        syncSelection();
        p_notifier.addListener(new ObjectChangeListener() {
            @Override
            public void notifyChanged(Object p_changedItem) {
                syncSelection();
            }
        });
    }

    @Override
    protected void onRun() {
        nodeCache.getSelectionModel().select(node);

        // Firing the notifier also re-syncs this action through its own listener, which checks it.
        notifier.fire(node);

        nodeCache.flush();
    }

    private void syncSelection() {
        setChecked(node == nodeCache.getSelectionModel().getSelected());
    }
}
