package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the text of a commit row from its text source, cut off at the content width.
 */
public final class CommitTextPainter {
    @NotNull
    private final CommitTextSource source;

    public CommitTextPainter(@NotNull CommitTextSource source) {
        this.source = source;
    }

    /** The item's text as paint draws it, e.g. for the row's tool tip. */
    @NotNull
    public String getText(@NotNull Object item) {
        final TextRenderer text = new TextRenderer();
        source.render(item, false, text);
        return text.getText();
    }

    /**
     * Draws the item's text after the labels (x plus labelWidth) in the event's row and returns
     * the width the whole text needs, which is more than the content width when it was cut off.
     */
    public int paint(@NotNull Object item, int x, int labelWidth, int contentWidth, boolean highlighted, @NotNull Event event) {
        final TextRenderer text = new TextRenderer();
        source.render(item, highlighted, text);
        final String value = text.getText();
        final Point extent = event.gc.textExtent(value);
        final int left = x + labelWidth;
        event.gc.setClipping(left, event.y, Math.max(0, contentWidth), Math.max(extent.y, event.height));
        event.gc.drawText(value, left, event.y, true);
        event.gc.setClipping((Rectangle) null);
        return extent.x;
    }
}
