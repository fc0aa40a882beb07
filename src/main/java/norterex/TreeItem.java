package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Selected item of a repository tree.
 */
public interface TreeItem {
    /**
     * The repository the item belongs to, or null when it belongs to none.
     */
    @Nullable
    RepositoryGraph getGraph();
}
