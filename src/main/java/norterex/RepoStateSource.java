package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the repository whose state a commit step works on.
 */
public interface RepoStateSource {

    @NotNull
    FileNode getRepository();
}
