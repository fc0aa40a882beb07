package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a scan over the changed parts of a working tree, reporting to one listener.
 */
public final class Walker {
    @NotNull
    private final ScanResult result;
    @NotNull
    private final StatusListener listener;

    public Walker(@NotNull ScanResult result, @NotNull StatusListener listener) {
        this.result = result;
        this.listener = listener;
    }

    /**
     * Scans each changed path that lies neither below another changed path nor inside one of the
     * nested repositories, which are scanned on their own.
     */
    public static void walk(@NotNull Walker walker, @NotNull PathSpec changes, @NotNull Set<RepoPath> nestedRepositories) throws OperationFailedException {
        for (RepoPath path : changes.getPaths()) {
            if (isBelowAny(path, changes.getPaths()) || isBelowAny(path, nestedRepositories)) {
                continue;
            }
            if (walker.listener.isCancelled()) {
                return;
            }
            walker.result.scan(path, walker.listener);
        }
    }

    private static boolean isBelowAny(@NotNull RepoPath path, @NotNull Set<RepoPath> parents) {
        for (RepoPath parent : parents) {
            if (parent.isPrefixOf(path)) {
                return true;
            }
        }
        return false;
    }
}
