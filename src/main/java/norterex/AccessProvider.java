package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out access to the repository of a graph; each access must be released after use.
 */
public interface AccessProvider {
    @NotNull
    RepositoryAccess acquire(@NotNull RepositoryGraph graph);
}
