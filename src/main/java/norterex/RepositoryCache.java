/*
 * Hands out repository holders by path and takes them back on release.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface RepositoryCache
{
    @NotNull
    RepositoryHolder open(@NotNull Path path);

    void release(@NotNull RepositoryHolder repositoryHolder);
}
