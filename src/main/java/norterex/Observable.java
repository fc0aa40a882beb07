package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The colors the log graph is drawn in: those of its connections, cells, ref labels and
 * selection. Schemes can be wrapped to change some colors and forward the rest.
 */
public interface Observable {
    /**
     * Fills in how a connection is drawn.
     *
     * @param cells        the cells the connection passes
     * @param selected     whether the connection belongs to a selected row
     * @param highlighting whether highlighting is switched on
     */
    void drawNode(@NotNull DrawContext context, @NotNull List cells, boolean selected, boolean highlighting,
                  @NotNull DrawOptions options);

    @NotNull
    Color colorFor(@NotNull GraphCell cell, @NotNull StyleKey key, boolean hasFocus);

    @NotNull
    Color getBackground();

    /** The color of a cell's dot and text. */
    @NotNull
    Color getTextColor(@NotNull GraphCell cell, boolean hasFocus);

    /** The color of the connector of a cell. */
    @NotNull
    Color getStyledColor(@NotNull GraphCell cell, boolean selected, boolean hasFocus);

    @NotNull
    Color getSelectionColor(boolean hasFocus);

    @NotNull
    Color getForeground();

    /** A color that replaces the cell's normal one, null for none. */
    @Nullable
    Color getHighlight(@NotNull GraphCell cell, boolean hasFocus);

    @NotNull
    Color getBorder();

    @NotNull
    Color getAccent();
}
