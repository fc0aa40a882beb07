package norterex;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the last branch snapshot of each repository shown in a repository tab, so a repository
 * that is selected again shows its branches at once. Snapshots are kept by the repository's
 * directory: the tab's tree gives a repository a new node on each refresh.
 */
public final class NodeOwner implements SnapshotStore {

    private final Map<Path, BranchSnapshot> snapshots = new HashMap<>();

    public NodeOwner(@NotNull RepositoryTab tab) {
    }

    @Nullable
    @Override
    public synchronized BranchSnapshot load(@NotNull RootedRepository repository) {
        return snapshots.get(repository.getPath());
    }

    @Override
    public synchronized void save(@NotNull RootedRepository repository, @Nullable BranchSnapshot snapshot) {
        if (snapshot == null) {
            snapshots.remove(repository.getPath());
        } else {
            snapshots.put(repository.getPath(), snapshot);
        }
    }
}
