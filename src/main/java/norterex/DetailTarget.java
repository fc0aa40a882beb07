package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The entry shown in the details of a branch panel.
 */
public interface DetailTarget {

    /** The entry's path in its repository. */
    @NotNull
    RepoPath getPath();
}
