package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What Git commands of a repository environment need to reach the repository and its remotes:
 * the file system settings repositories are opened with.
 */
public interface GitCredentials {

    /**
     * The file system settings to open repositories with.
     */
    @NotNull
    FileFilters getCache();
}
