package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the working tree node cache of a repository window, null while there is none.
 */
public interface NodeCacheProvider {
    @Nullable
    WorkingTreeNodeCache getNodeCache();
}
