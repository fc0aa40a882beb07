package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Measures how far the text of a node reaches in its column, to tell whether it fits.
 */
public final class ColumnMeasurer {
    @NotNull
    private final NodeWriter writer;

    public ColumnMeasurer(@NotNull NodeWriter writer) {
        this.writer = writer;
    }

    /**
     * The x position where the node's text ends when it starts at startX, measured with the
     * event's GC.
     */
    public int measure(@NotNull Object node, int startX, int itemHeight, int columnWidth, boolean small, @NotNull Event event) {
        final TextRenderer text = new TextRenderer();
        writer.write(node, small, text);
        return startX + event.gc.textExtent(text.getText()).x;
    }
}
