/*
 * Fills the context menu of the Comments view for the revision selected in the graph. With exactly
 * one comment selected, it offers Open and Reply, plus Resolve where the provider allows it. Any
 * selection that MultiCommentAction accepts also gets one action over all selected items.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class CommentsContextMenu extends MenuFiller {
    final CommentsTabController controller;

    CommentsContextMenu(CommentsTabController controller) {
        this.controller = controller;
    }

    @Override
    protected void fillMenu(@NotNull ActionMenuBuilder builder) {
        FileRevision revision = (FileRevision) controller.graphController.getSelectedRevision();
        // Without a selected revision there is no repository for the actions, so the menu stays
        // empty.
        if (revision == null) return;

        List items = controller.table.getSelection();
        RootedRepository repository = revision.getRepository();

        if (items.size() == 1) {
            // The cast relies on the table rows being CommentItem instances.
            CommentItem item = (CommentItem) items.get(0);
            builder.addItem(new OpenCommentAction(item, controller.nodeCache, controller.graphController, controller.labels, controller.changeListener,
                    controller.lastChanged.getRepoInfo(), controller.repository, controller.dialogParent));
            builder.refreshEmptyState();

            builder.addItem(new ReplyAction(repository, item, controller.providerView));
            if (controller.providerView.canResolve(repository, item)) {
                builder.addItem(new ResolveAction(repository, item, controller.providerView));
            }
            builder.refreshEmptyState();
        }

        // This check is separate from the single-item branch, so a one-comment selection can get
        // both groups.
        if (MultiCommentAction.isApplicable(items)) {
            builder.addItem(new MultiCommentAction(repository, items, controller.providerView, controller.lastChanged.getRepoInfo(), controller.dialogParent));
        }
    }
}
