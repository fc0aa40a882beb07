/*
 * Pairs a Git directory with a working tree for opening a repository; either may be null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

class RepositoryOpenPaths
{
    final Path gitDir;
    final Path workTree;
    protected RepositoryOpenPaths(@Nullable Path gitDir, @Nullable Path workTree)
    {
        this.gitDir = gitDir;
        this.workTree = workTree;
    }
}
