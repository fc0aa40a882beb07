/*
 * Gives the filter-commits action a sort priority that depends on which view has focus: 1 when it
 * is the graph or one of its companion views, otherwise -1.
 */
package norterex;

import java.util.Set;

class GraphViewOrder extends ViewOrderBase {
    /**
     * Built from "graph" and the three companion view names.
     */
    private final Set graphChildViews = CollectionUtils.setOf("graph", new String[]{"branches", "comments", "details"});
    final FocusGroupTracker viewInfo;
    final ActionRegistrar owner;

    GraphViewOrder(ActionRegistrar actionRegistrar, ActionBase baseAction, FocusGroupTracker focusTracker) {
        super(baseAction);
        this.owner = actionRegistrar;
        this.viewInfo = focusTracker;
    }

    @Override
    public int getSortPriority() {
        String s = this.viewInfo.getSelectedKey();
        // For example, a focused "details" gives 1 and "files" gives -1.
        return this.graphChildViews.contains(s) ? 1 : -1;
    }
}
