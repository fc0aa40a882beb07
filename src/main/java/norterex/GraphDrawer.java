package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Draws the rows of the blame table: the graph marker of a commit and the row's text, and gives
 * the rows' tooltips.
 */
public final class GraphDrawer {
    private static final int MARKER_SIZE = 8;

    @NotNull
    private final TooltipWriter tooltipWriter;
    @Nullable
    private GC gc;

    public GraphDrawer(@NotNull TooltipWriter tooltipWriter) {
        this.tooltipWriter = tooltipWriter;
    }

    /**
     * Sets where drawAt draws, for the paint pass that is running.
     */
    public void prepare(@Nullable GC gc) {
        this.gc = gc;
    }

    /**
     * Draws the row's text, after a graph marker if asked for, in the foreground color set on the
     * event's GC.
     */
    public void paintRow(@NotNull BlameRow row, int x, int y, int width, boolean withMarker, @NotNull Event event) {
        GC target = event.gc;
        int textX = x;
        if (withMarker && row instanceof BlameCommitRow) {
            prepare(target);
            int height = target.getFontMetrics().getHeight();
            drawAt(row, new Point(x + MARKER_SIZE / 2, y + height / 2));
            textX += MARKER_SIZE + 4;
        }
        String text = getText(row);
        // Text wider than the cell is cut off at its end.
        while (!text.isEmpty() && textX + target.textExtent(text).x > x + width) {
            text = text.substring(0, text.length() - 1);
        }
        target.drawString(text, textX, y, true);
    }

    /**
     * Draws the graph marker of a commit row centred at the point; false for rows without one.
     */
    public boolean drawAt(@NotNull Object row, @NotNull Point center) {
        if (gc == null || !(row instanceof BlameCommitRow)) {
            return false;
        }
        Color background = gc.getBackground();
        gc.setBackground(gc.getForeground());
        gc.fillOval(center.x - MARKER_SIZE / 2, center.y - MARKER_SIZE / 2, MARKER_SIZE, MARKER_SIZE);
        gc.setBackground(background);
        return true;
    }

    /** The tooltip of the row, as plain text. */
    @NotNull
    public String getTooltip(@NotNull Object row) {
        TooltipBuilder builder = new TooltipBuilder();
        tooltipWriter.appendTooltip(row, false, builder);
        return builder.build();
    }

    @NotNull
    private static String getText(@NotNull BlameRow row) {
        String path = row.getPath();
        String id = CommitIdFormat.shorten(row.getCommitId());
        return path != null ? id + "  " + path : id;
    }
}
