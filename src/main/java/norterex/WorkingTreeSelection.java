package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What is selected in a repository's working tree view, as its actions see it: the scanned entries
 * with their states, and the selected repository node.
 */
public interface WorkingTreeSelection {

    /**
     * The selected entries, in view order.
     */
    @NotNull
    List<ScanFilters> getEntries();

    /**
     * The same as getEntries.
     */
    @NotNull
    default List<ScanFilters> getItems() {
        return getEntries();
    }

    /**
     * Whether more than one entry is selected.
     */
    default boolean isMultiple() {
        return getEntries().size() > 1;
    }

    /**
     * The selected entry when exactly one is selected, otherwise null.
     */
    @Nullable
    default ScanFilters getFilters() {
        final List<ScanFilters> entries = getEntries();
        return entries.size() == 1 ? entries.get(0) : null;
    }

    /**
     * The file of the selected entry when exactly one is selected, otherwise null.
     */
    @Nullable
    default DataSource getDataSource() {
        final ScanFilters entry = getFilters();
        return entry != null ? entry.getDataSource() : null;
    }

    /**
     * The repository node when a single one is selected, otherwise null.
     */
    @Nullable
    ScanNode getNode();

    default boolean isEmpty() {
        return getEntries().isEmpty();
    }

    /**
     * The selection as the state the view's actions read: with no entry selected, a selected
     * repository node counts as the entry of its own root, a nested repository that is up to date.
     */
    @NotNull
    default WorkingTreeSelection withRepositoryEntry() {
        final ScanNode node = getNode();
        if (!isEmpty() || node == null) {
            return this;
        }
        final ScanFilters root = WorkingTreeEntry.create(RepoPath.ROOT, RepoPath.ROOT, new FileTreeRoot(node.getRepository()), FileModeInfo.SUBMODULE,
                                                         null, null, WorkingTreeStatusType.UNCHANGED, LfsLockState.NONE, null, true, 0L, 0L);
        return new WorkingTreeSelection() {
            @NotNull
            @Override
            public List<ScanFilters> getEntries() {
                return Collections.emptyList();
            }

            @Override
            public ScanFilters getFilters() {
                return root;
            }

            @Override
            public ScanNode getNode() {
                return node;
            }
        };
    }

    /**
     * True if the working tree state of a selected entry (against the index) is one of the states.
     */
    default boolean containsWorkingTreeStates(@NotNull Set states) {
        for (ScanFilters entry : getEntries()) {
            if (states.contains(entry.getIndexStatusType())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if the staged state of a selected entry is one of the states.
     */
    default boolean containsIndexStates(@NotNull Set states) {
        for (ScanFilters entry : getEntries()) {
            if (states.contains(entry.getIndexStatus())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if a selected submodule entry is in one of the states.
     */
    default boolean containsSubmoduleStates(@NotNull Set states) {
        for (ScanFilters entry : getEntries()) {
            if (states.contains(entry.getSubmoduleState())) {
                return true;
            }
        }
        return false;
    }
}
