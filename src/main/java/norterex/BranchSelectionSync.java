/*
 * Keeps the branches view showing the one repository selected in the repository table. connect
 * builds the sync, registers selectionChanged as the table's selection listener and adds the sync
 * to the change registry. selectionChanged resolves a single selected path to its repository,
 * moves this refresh listener from the old current repository to the new one, then sets or clears
 * the view. handleRemoved drops current when that repository goes, and afterRefresh shows it again
 * on the UI thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows in the branches view the branches of the repository selected in the repository tree;
 * with none or several selected, the view is empty.
 */
public final class BranchSelectionSync implements ModelListener, ModelRefreshListener {
    @NotNull
    private final RefGraph branchesView;
    @NotNull
    private final HgRepositoriesView fileTable;
    @Nullable
    private LocalRepository current;

    private BranchSelectionSync(@NotNull RefGraph branchesView, @NotNull HgRepositoriesView fileTable) {
        this.branchesView = branchesView;
        this.fileTable = fileTable;
    }

    public static void connect(@NotNull RefGraph branchesView, @NotNull HgRepositoriesView fileTable, @NotNull ChangeRegistry registry) {
        final BranchSelectionSync sync = new BranchSelectionSync(branchesView, fileTable);
        fileTable.addSelectionListener(sync::selectionChanged);
        registry.add(sync);
    }

    @Override
    public void handleAdded(@NotNull Object item, boolean isRepositoryList) {
        // A repository opened again shows its current branches.
        if (item == current) {
            branchesView.setCurrent(current.getRepository(), true);
        }
    }

    @Override
    public void handleRemoved(@NotNull Object item, boolean isRepositoryList) {
        // Compared by identity, so only the removal of the shown repository clears the view.
        if (item == current) {
            current.removeListener(this);
            current = null;
            branchesView.clearCurrent();
        }
    }

    @Override
    public void beforeRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
    }

    @Nullable
    @Override
    public Performable prepare(@NotNull RefreshableRepositoryModel model, boolean global) {
        return null;
    }

    @Override
    public void afterRefresh(@NotNull RefreshableRepositoryModel model, boolean global) {
        // current is read again when the task runs; if the selection moved meanwhile, model no
        // longer matches and nothing is shown.
        UiThread.invokeLater(() -> {
            if (model == current) {
                branchesView.setCurrent(current.getRepository(), true);
            }
        });
    }

    private void selectionChanged() {
        final Set selected = fileTable.getSelectedRepositories();
        LocalRepository repository = null;
        // With zero or several selected, repository stays null and the view is cleared; if several
        // candidates share the path, the last one wins.
        if (selected.size() == 1) {
            final Path root = (Path) selected.iterator().next();
            for (LocalRepository candidate : (List<LocalRepository>) fileTable.getRepositories()) {
                if (candidate.getPath().equals(root)) {
                    repository = candidate;
                }
            }
        }
        // The same repository, or null twice, skips re-registering the listener and redrawing the
        // view.
        if (repository == current) {
            return;
        }
        if (current != null) {
            current.removeListener(this);
        }
        current = repository;
        if (repository != null) {
            // A refresh of the repository, e.g. after a command changed its refs, shows them anew.
            repository.addListener(this);
            branchesView.setCurrent(repository.getRepository(), false);
        }
        else {
            branchesView.clearCurrent();
        }
    }
}
