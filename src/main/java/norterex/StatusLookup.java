package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Looks up the status of paths in a scan.
 */
public final class StatusLookup {

    private StatusLookup() {
    }

    /**
     * The status of each path the scan reported; paths it did not report are left out.
     */
    @NotNull
    public static Map<RepoPath, StatusMessage> lookup(@NotNull ScanResult scan, @NotNull Set<RepoPath> paths) throws OperationFailedException {
        final Map<RepoPath, StatusMessage> result = new LinkedHashMap<>();
        for (final RepoPath path : paths) {
            final StatusMessage status = scan.getStatusMessage(path);
            if (status != null) {
                result.put(path, status);
            }
        }
        return result;
    }
}
