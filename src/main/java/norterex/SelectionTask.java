package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work on a set of selected items. By default the files of the items are opened with the external
 * tools configured for their names; subclasses act on the items instead.
 */
class SelectionTask implements Runnable {

    @NotNull
    private final Set items;
    @Nullable
    private final ToolLauncher launcher;
    @Nullable
    private final DialogParent parent;
    @Nullable
    protected final RepoView view;

    SelectionTask(@NotNull Collection items, @NotNull ToolLauncher launcher, @NotNull DialogParent parent) {
        this.items = new LinkedHashSet(items);
        this.launcher = launcher;
        this.parent = parent;
        this.view = null;
    }

    SelectionTask(@NotNull Collection items, @NotNull RepoView view) {
        this.items = new LinkedHashSet(items);
        this.launcher = null;
        this.parent = null;
        this.view = view;
    }

    public final void start() {
        run();
    }

    @Override
    public void run() {
        onSetSelected(items);
    }

    /**
     * Opens the file of each item that has one (a working tree entry, a repository entry or a changed file); what
     * the tool leaves to show, e.g. that no tool matches, is shown, and a failure ends the batch.
     *
     * @return whether the selection was handled
     */
    protected boolean onSetSelected(@NotNull Set selection) {
        if (this.launcher == null || this.parent == null) {
            return false;
        }
        for (Object item : selection) {
            final DataSource file = item instanceof ScanFilters ? ((ScanFilters) item).getDataSource()
                    : item instanceof RepositoryEntryView ? ((RepositoryEntryView) item).getDataSource()
                    : item instanceof CommitInfo ? ((CommitInfo) item).getDataSource() : null;
            if (file == null) {
                continue;
            }
            try {
                final Result result = this.launcher.openFile(file, this.parent);
                if (result != null) {
                    result.runInEdt(this.parent);
                }
            }
            catch (OperationFailedException e) {
                ErrorDialogs.show(e, false, this.parent);
                break;
            }
        }
        return true;
    }
}
