package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;

/**
 * Connects the repositories tree of a repository tab to the repository store and the workspace
 * grouping: the tool tip of a repository shows its directory, and marks one that the grouping no
 * longer knows.
 */
public final class TreeLinker {

    private TreeLinker() {
    }

    /**
     * Needs the tree's control, so it runs after the directories pane was built.
     *
     * @param logs the store of the repositories the tab lists
     */
    public static void link(@NotNull TreeViewer tree, @NotNull RecentStore logs, @NotNull RepositoryGrouping statusModel) {
        final TreeTableView view = tree.getTreeAdapter();
        if (view == null) {
            return;
        }
        final Tree control = view.getTree();
        control.addListener(SWT.MouseHover, event -> {
            final TreeItem item = control.getItem(new Point(event.x, event.y));
            final RepositoryTreeNode node = item != null ? tree.getNodeForItem(item) : null;
            final StoredRepository repository = node != null ? node.getRepository() : null;
            if (repository == null) {
                control.setToolTipText(null);
                return;
            }
            final boolean known = statusModel.findRepository(repository.getPath()) != null;
            control.setToolTipText(repository.getPath() + (known ? "" : " (removed)"));
        });
    }
}
