package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gets the parents of a cache node one after the other; returning false stops the visit.
 */
@FunctionalInterface
public interface ParentVisitor {

    /**
     * @param parent     the parent node
     * @param index      the parent's position among the node's parents
     * @param count      the node's number of parents
     */
    boolean consume(@NotNull CacheNode parent, int index, int count);
}
