package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Gives the node cache of the graph currently shown, if one is loaded.
 */
public interface NodeCacheHolder {
    @Nullable
    ReviewContext getNodeCache();
}
