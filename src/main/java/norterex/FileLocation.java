package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a scanned file lives in the repository, and whether the scan excluded it.
 */
public interface FileLocation {
    boolean isExcluded();

    @NotNull
    RepoPath getPath();
}
