package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the values of a tree: a view for a cell, bound to its renderer, and updates of it.
 */
public interface NodeViewCallbacks {

    /**
     * The view that paints the value in the cell, or null to show its text.
     */
    @Nullable
    EventHandler createView(@NotNull Object value, @NotNull CellContext context);

    void bindView(@NotNull Object value, @NotNull CellContext context, @NotNull Renderer renderer);

    void updateNode(@NotNull Object value, @NotNull Renderer renderer);
}
