/*
 * A file known by its repository and its path within it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RepoFile {

    @NotNull
    RootedRepository getRepository();

    @NotNull
    RepoPath getPath();
}
