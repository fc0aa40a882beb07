package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Writes the tooltip of a row of a table or tree.
 */
public interface TooltipWriter {

    /**
     * @param label whether only the short label of the row is wanted
     */
    void appendTooltip(@NotNull Object node, boolean label, @NotNull Renderer renderer);

    /** Whether the text of the tooltip can be selected. */
    boolean isSelectable();
}
