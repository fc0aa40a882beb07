package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The repository node a submodule is added to.
 */
public interface ParentNode {

    /**
     * Resolves paths typed for the new submodule against the parent repository.
     */
    @NotNull
    PathResolver getPathResolver();
}
