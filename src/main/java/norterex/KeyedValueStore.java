/*
 * Holds at most one branch snapshot for the single repository given at construction. Load and save
 * first check that the repository matches that key, and both are synchronized, so callers never
 * see a half-done save; saving null clears the snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class KeyedValueStore implements SnapshotStore {

    private final RootedRepository key;

    @Nullable
    private BranchSnapshot snapshot;

    protected KeyedValueStore( @NotNull RootedRepository key ) {
        this.key = key;
    }

    @Nullable
    @Override
    public synchronized BranchSnapshot load( @NotNull RootedRepository repo ) {
        Checks.check( ClientConfig.matches( repo, key ) );
        return snapshot;
    }

    @Override
    public synchronized void save( @NotNull RootedRepository repo, @Nullable BranchSnapshot snapshot ) {
        Checks.check( ClientConfig.matches( repo, key ) );
        this.snapshot = snapshot;
    }
}
