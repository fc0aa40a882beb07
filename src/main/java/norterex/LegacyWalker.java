package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gets each node reached from the roots, with the visitor that walks the node's parents;
 * returning false stops the walk.
 */
@FunctionalInterface
public interface LegacyWalker {

    boolean process(@NotNull CacheNode node, @NotNull ParentWalker parents);
}
