package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Stores the numbered index snapshots of the repositories, e.g. to compare a branch with its
 * upstream.
 */
public interface IndexStore {
    /** The number of the newest snapshot of the repository, -1 for none. */
    int getLastIndex(@NotNull Path repository);

    /** Loads the snapshot of the commit, as the tracking configuration of the branch says. */
    @Nullable
    Object load(@NotNull Path repository, @NotNull CommitId commit, @Nullable Object settings, @Nullable TrackingConfig tracking);
}
