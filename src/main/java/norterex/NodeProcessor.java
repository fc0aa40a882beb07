package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Processes a node of a commit net; returning false stops the processing.
 */
@FunctionalInterface
public interface NodeProcessor {

    boolean process(@NotNull CacheNode node, @NotNull NetContext context);
}
