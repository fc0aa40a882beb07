package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Matches paths against a scan.
 */
public final class ScanMatcher {

    private ScanMatcher() {
    }

    /**
     * The entries of those paths that the scan found changed.
     */
    @NotNull
    public static PathStatusMap match(@NotNull ScanResult scan, @NotNull Set<RepoPath> paths) throws OperationFailedException {
        return PathStatusMap.ofChanged(scan, paths);
    }
}
