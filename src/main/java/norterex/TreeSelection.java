package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The current selection of a tree widget, read when asked for.
 */
public final class TreeSelection {

    @NotNull
    private final TreeWidget tree;

    public TreeSelection(@NotNull TreeWidget tree) {
        this.tree = tree;
    }

    @Nullable
    public Object getSelected() {
        return tree.getSelected();
    }

    /**
     * The selected repository path, or null if no path is selected.
     */
    @Nullable
    public RepoPath getPath() {
        final Object selected = getSelected();
        return selected instanceof RepoPath ? (RepoPath) selected : null;
    }
}
