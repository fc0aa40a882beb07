package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A location selected in a log window's file tree.
 */
public interface LogLocation {
    @NotNull
    RepoPath getPath();
}
