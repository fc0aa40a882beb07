package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Follows the changes of the repository grouping in the viewer: a changed structure or favorite
 * rebuilds the tree, changed states only redraw it.
 */
final class RepositoryTreeUpdater implements RepositoryTreeListener {

    @NotNull
    private final TreeViewer tree;

    RepositoryTreeUpdater(@NotNull TreeViewer tree) {
        this.tree = tree;
    }

    @Override
    public void onRepositoryAdded(@NotNull StoredRepository repository) {
        rebuild();
    }

    @Override
    public void onRepositoriesRemoved(@NotNull Set repositories) {
        rebuild();
    }

    @Override
    public void onNodeAdded(@NotNull RepositoryNode node) {
        rebuild();
    }

    @Override
    public void onNodeRemoved(@NotNull RepositoryNode node) {
        rebuild();
    }

    @Override
    public void onNodesChanged(@NotNull Set added, @NotNull Set removed, @NotNull Set changed) {
        rebuild();
    }

    @Override
    public void onRepositoryStateChanged(@NotNull Set repositories) {
        redraw();
    }

    @Override
    public void onRepositoryFavoriteChanged(@NotNull StoredRepository repository, boolean favorite) {
        rebuild();
    }

    private void rebuild() {
        ResourceManager.asyncExec(() -> {
            if (tree.isDisposed()) {
                return;
            }
            tree.rootNode.update(tree.repositoryManager);
            tree.rebuild();
            // Applied at once, not when the rebuild's delay ends: a click meanwhile would apply it
            // and move the rows under the pointer, e.g. between the clicks of a double click.
            tree.flushUpdates();
        });
    }

    private void redraw() {
        ResourceManager.asyncExec(() -> {
            if (!tree.isDisposed()) {
                tree.refreshView();
            }
        });
    }
}
