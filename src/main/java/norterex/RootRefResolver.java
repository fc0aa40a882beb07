package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the scan id of the roots and rescans them on request.
 */
public interface RootRefResolver {
    int getLastScanId(@NotNull Path rootDir);

    void setLastScanId(int lastScanId);

    /** Rescans every root node, or with a path only the node at that path. */
    void rescanRoots(@Nullable Path pathToConfig);
}
