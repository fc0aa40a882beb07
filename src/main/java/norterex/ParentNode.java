package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository node a submodule is added to.
 */
public interface ParentNode {

    /**
     * The recently used paths and choices, e.g. whether a Subversion source is taken with its
     * standard (trunk) layout.
     */
    @NotNull
    RecentPathsSettings getPathResolver();
}
