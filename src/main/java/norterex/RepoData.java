package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The loaded data of a repository of a root.
 */
public interface RepoData {

    @NotNull
    NodeCache getNodeCache();
}
