package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something that writes itself into a renderer, e.g. a detail row of a tree node.
 */
@FunctionalInterface
public interface NodeDetailRow {
    void render(@NotNull Renderer renderer);
}
