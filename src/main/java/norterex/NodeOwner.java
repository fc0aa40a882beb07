package norterex;

import java.util.Map;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the last branch snapshot of each repository shown in a repository tab, so a repository
 * that is selected again shows its branches at once.
 */
public final class NodeOwner implements SnapshotStore {

    private final Map<Repository7, BranchSnapshot> snapshots = new WeakHashMap<>();

    public NodeOwner(@NotNull RepositoryTab tab) {
    }

    @Nullable
    @Override
    public synchronized BranchSnapshot load(@NotNull Repository7 repository) {
        return snapshots.get(repository);
    }

    @Override
    public synchronized void save(@NotNull Repository7 repository, @Nullable BranchSnapshot snapshot) {
        if (snapshot == null) {
            snapshots.remove(repository);
        } else {
            snapshots.put(repository, snapshot);
        }
    }
}
