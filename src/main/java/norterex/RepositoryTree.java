package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tree of repositories of a tab, with its selection.
 */
public interface RepositoryTree {
    @NotNull
    TreeViewer getView();

    void addListener(@NotNull Runnable listener);

    boolean isDisposed();

    /** The single selected item, null for none or several. */
    @Nullable
    SelectableItem getSelectedNode();

    @NotNull
    Set getSelectedNodes();

    @NotNull
    List getSelectedRefs();

    @NotNull
    List getChildren();
}
