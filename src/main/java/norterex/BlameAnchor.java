package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a blame is shown for: a repository and the path of the file in it.
 */
public interface BlameAnchor {
    @NotNull
    RootedRepository getRoot();

    @NotNull
    RepoPath getPath();
}
