package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Holds the paths used to open a repository; either may be null, and a null gitDir makes the
 * holder invalid.
 */
class RepositoryPaths2
{
    final Path gitDir;
    final Path workTree;
    protected RepositoryPaths2(@Nullable Path gitDir, @Nullable Path workTree)
    {
        this.gitDir = gitDir;
        this.workTree = workTree;
    }
}
