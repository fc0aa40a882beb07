package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A file with the repository it belongs to.
 */
public interface RepoFile {

    @NotNull
    Repository7 getRepository();

    @NotNull
    RepoPath getPath();
}
