package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a scan found at a requested path.
 */
public final class PathStatus {

    @NotNull
    private final RepoPath path;
    @Nullable
    private final EntryStatus entryStatus;

    public PathStatus(@NotNull RepoPath path, @Nullable EntryStatus entryStatus) {
        this.path = path;
        this.entryStatus = entryStatus;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    /**
     * The index entry's status, or null if the path has no index entry.
     */
    @Nullable
    public EntryStatus getEntryStatus() {
        return entryStatus;
    }
}
