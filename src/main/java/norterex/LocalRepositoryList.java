package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository tree of a Mercurial project window shows the full path of the repository under
 * the mouse as its tool tip.
 */
public final class LocalRepositoryList {

    private LocalRepositoryList() {
    }

    /**
     * @param logs  the logs of the listed repositories
     * @param store the project's repository store
     */
    public static void install(@Nullable Tree tree, @NotNull FileLocker logs, @NotNull RepositoryStore store) {
        if (tree == null) {
            return;
        }
        tree.addListener(SWT.MouseHover, event -> {
            final TreeItem item = tree.getItem(new Point(event.x, event.y));
            final Object data = item != null ? item.getData() : null;
            tree.setToolTipText(data instanceof LocalRepository ? ((LocalRepository) data).getPath().toString() : null);
        });
    }
}
