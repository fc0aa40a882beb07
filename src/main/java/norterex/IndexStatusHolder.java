package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A selected status row together with the index and working tree state that actions decide on.
 */
public interface IndexStatusHolder extends ScanFilters {

    @NotNull
    RepoNode getNode();

    @NotNull
    RootedRepository getRepository();

    @Nullable
    IndexStatus getIndexStatus();

    @Nullable
    IndexStatusType getStatusType();

    /**
     * The ref being merged while the file is in conflict, null if no merge is in progress.
     */
    @Nullable
    RefName getMergeTarget();
}
