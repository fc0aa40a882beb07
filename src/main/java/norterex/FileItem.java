package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a file viewer.
 */
public interface FileItem {

    @NotNull
    RepoPath getPath();
}
