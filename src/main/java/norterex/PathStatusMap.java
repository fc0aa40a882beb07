package norterex;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scan status of requested paths.
 */
public final class PathStatusMap {

    private final Map<RepoPath, PathStatus> statuses;

    private PathStatusMap(@NotNull Map<RepoPath, PathStatus> statuses) {
        this.statuses = statuses;
    }

    /**
     * The status of each of the paths in the scan.
     */
    @NotNull
    public static PathStatusMap of(@NotNull ScanResult scan, @NotNull Set<RepoPath> paths) throws OperationFailedException {
        return create(scan, paths, false);
    }

    /**
     * Like {@link #of}, but a path only has an entry if the scan found it changed.
     */
    @NotNull
    static PathStatusMap ofChanged(@NotNull ScanResult scan, @NotNull Set<RepoPath> paths) throws OperationFailedException {
        return create(scan, paths, true);
    }

    @NotNull
    private static PathStatusMap create(@NotNull ScanResult scan, @NotNull Set<RepoPath> paths, boolean changedOnly) throws OperationFailedException {
        final Map<RepoPath, PathStatus> statuses = new LinkedHashMap<>();
        for (final RepoPath path : paths) {
            final FileStatus fileStatus = scan.getFileStatus(path);
            final boolean found = fileStatus != null && (!changedOnly || fileStatus != FileStatus.UNCHANGED);
            statuses.put(path, new PathStatus(path, found ? scan.getEntryStatus(path) : null));
        }
        return new PathStatusMap(statuses);
    }

    @NotNull
    public Set<RepoPath> keys() {
        return Collections.unmodifiableSet(statuses.keySet());
    }

    @Nullable
    public PathStatus get(@NotNull RepoPath path) {
        return statuses.get(path);
    }

    /**
     * The index entry found at the path itself, or null.
     */
    @Nullable
    public EntryStatus findEntry(@NotNull RepoPath path) {
        final PathStatus status = statuses.get(path);
        return status != null ? status.getEntryStatus() : null;
    }

    @Nullable
    public EntryStatus getEntry(@NotNull RepoPath path) {
        return findEntry(path);
    }
}
