package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes selected in a view, in selection order.
 */
public final class FileChangeList implements PanelState {

    public static final FileChangeList EMPTY = new FileChangeList(Collections.emptyList());

    @NotNull
    private final List changes;

    public FileChangeList(@NotNull List changes) {
        this.changes = Collections.unmodifiableList(new ArrayList(changes));
    }

    @NotNull
    public Collection getSelectedChanges() {
        return changes;
    }

    @NotNull
    @Override
    public Collection getSelection() {
        return changes;
    }

    public int getCount() {
        return changes.size();
    }

    public int getSelectionCount() {
        return getCount();
    }

    /**
     * True when every selected change is a branch item of one of the kinds.
     */
    public boolean containsOnly(@NotNull Set kinds) {
        for (Object change : changes) {
            if (!(change instanceof BranchItem) || !kinds.contains(((BranchItem) change).getKind())) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when every selected change has an index status of the kinds; the same as
     * {@link #containsOnly}.
     */
    public boolean hasStatusIn(@NotNull Set kinds) {
        return containsOnly(kinds);
    }

    /**
     * The repository all selected changes belong to, null when nothing or changes of several
     * repositories are selected.
     */
    @Nullable
    public FileNode getRepository() {
        FileNode repository = null;
        for (Object change : changes) {
            if (!(change instanceof BranchItem)) {
                return null;
            }
            final FileNode own = ((BranchItem) change).getRepository();
            if (repository != null && repository != own) {
                return null;
            }
            repository = own;
        }
        return repository;
    }

    /**
     * The root of the repository of the selected changes, null without one.
     */
    @Nullable
    public DataSource getDataSource() {
        final FileNode repository = getRepository();
        return repository != null ? new DataSourceImpl(repository, RepoPath.ROOT) : null;
    }

    /**
     * Whether the repository of the selected changes is bare.
     */
    public boolean isBare() {
        final FileNode repository = getRepository();
        return repository != null && repository.isBare();
    }

    /**
     * The working tree entry when exactly one is selected and it is one, otherwise null.
     */
    @Nullable
    public ScanFilters getScanFilters() {
        final Object change = getSelectedItem();
        return change instanceof ScanFilters ? (ScanFilters) change : null;
    }

    /**
     * The change when exactly one is selected, otherwise null.
     */
    @Nullable
    public Object getSelectedItem() {
        return changes.size() == 1 ? changes.get(0) : null;
    }
}
