package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws blocks of extra rows below lines of a text view (e.g. review comments) and takes part in
 * its context menu and line navigation.
 */
public interface LineBlockRenderer {

    /** The height of the block below the line in pixels, null when the line has none. */
    @Nullable
    Integer getBlockHeight(int lineIndex);

    /** Starts drawing into the view with its colors. */
    void attach(@NotNull ColumnKey view, @NotNull ColorScheme colors);

    /** Adds the entries for the point (relative to the view) to the context menu. */
    void fillMenu(@NotNull Menu menu, @NotNull Point point, @NotNull ActionMenuBuilder helper);

    /**
     * The nearest line after (direction &gt; 0) or before the line that has a block, -1 when there
     * is none.
     */
    int findAdjacentLine(int line, int direction);

    boolean hasAnnotations();

    /** Stops drawing into the view attached to. */
    void dispose();

    /** Adapts to a changed font of the view. */
    void updateFont();
}
