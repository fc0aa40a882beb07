package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Draws the graph part of a tree row; true if it drew anything.
 */
@FunctionalInterface
public interface RowDrawer {
    boolean drawRow(@NotNull Object row, int x, int y, @NotNull GraphDrawer drawer, @NotNull TreeItemLayout layout,
                    @NotNull TreePaintContext cache, int state);
}
