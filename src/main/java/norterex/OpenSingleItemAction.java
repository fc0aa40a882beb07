/*
 * Default table action: when exactly one comment row is selected it opens that row through
 * OpenCommentAction with the controller's dependencies; zero or several selected rows do nothing.
 */
package norterex;

import java.util.List;

class OpenSingleItemAction extends ActionBase {
    final CommentsTabController controller;

    OpenSingleItemAction(CommentsTabController controller) {
        this.controller = controller;
    }

    @Override
    protected void run() {
        List items = controller.table.getSelection();
        if (items.size() == 1) {
            CommentItem item = (CommentItem) items.get(0);
            // The controller's changeListener may still be null here if setChangeListener was
            // never called.
            new OpenCommentAction(
                    item,
                    controller.nodeCache,
                    controller.graphController,
                    controller.labels,
                    controller.changeListener,
                    controller.lastChanged.getRepoInfo(),
                    controller.repository,
                    controller.dialogParent
            ).run();
        }
    }
}
