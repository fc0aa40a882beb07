package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status of one entry of a working tree model.
 */
public interface NodeInfo {
    @NotNull
    RepoPath getPath();

    /** Null when the entry has no working tree status, e.g. a plain file. */
    @Nullable
    WorkingTreeStatusType getWorkTreeStatus();

    @Nullable
    IndexStatus getIndexStatus();
}
