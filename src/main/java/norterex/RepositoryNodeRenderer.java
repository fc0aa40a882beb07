package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Paints the nodes of a repository tree: the view of a node's cell, its binding to the renderer
 * and the updates of it.
 */
public interface RepositoryNodeRenderer {

    /**
     * The view that paints the node in the cell, or null to show its text.
     */
    @Nullable
    EventHandler createView(@NotNull RepositoryTreeNode node, @NotNull CellContext context);

    /**
     * Binds the node's cell to the renderer; openNodes maps each open repository to its node, and
     * showTooltip tells whether the cell shows a tool tip.
     */
    void bindView(@NotNull RepositoryTreeNode node, @NotNull CellContext context, @NotNull Renderer renderer, @NotNull Map openNodes,
                  boolean showTooltip);

    void updateNode(@NotNull RepositoryTreeNode node, @NotNull Renderer renderer);
}
