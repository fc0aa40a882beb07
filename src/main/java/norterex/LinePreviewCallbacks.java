package norterex;

import java.util.List;

import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * What the line overlays of a diff preview show below the lines, e.g. review comments: the items
 * of each side and how they are painted, described and acted on.
 */
public interface LinePreviewCallbacks {

    /** Whether the side shows items at all. */
    boolean supports(@NotNull DiffSide side);

    /** The items of the side for the shown content. */
    @NotNull
    List<DiffLine> getItems(@NotNull Object payload, @NotNull DiffSide side);

    /** Paints the item in a row of the given width, its text starting at y. */
    void paintItem(int y, int width, @NotNull DiffLine item, @NotNull GC gc);

    void fillTooltip(@NotNull DiffLine item, @NotNull TooltipContent tooltip);

    /** Adds the actions for the item to its context menu. */
    void fillItemMenu(@NotNull DiffLine item, @NotNull ActionMenuBuilder menu);

    /** Adds the action that creates a new item at the line to the context menu. */
    void addPreviewCreateAction(@NotNull Object payload, int lineIndex, @NotNull ActionMenuBuilder menu, boolean leftSide);

    /** Opens the item, e.g. on a click. */
    void openItem(@NotNull DiffLine item);
}
