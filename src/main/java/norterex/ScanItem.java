package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry reported by a working tree scan.
 */
public interface ScanItem {

    @NotNull
    RepoPath getPath();
}
