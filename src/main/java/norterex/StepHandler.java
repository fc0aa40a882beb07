/*
 * Draws a round marker within a square cell of the given size: a filled dot, or a one-pixel ring,
 * half the cell across. It is centred in the cell's width and in the row height.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The marker of a ref item that is checked out (filled dot) or tracked (hollow dot).
 */
public final class StepHandler implements EventHandler {
    private final boolean filled;
    private final int size;

    public StepHandler(boolean filled, int size) {
        this.filled = filled;
        this.size = size;
    }

    @Override
    public void draw(int x, int y, int height, @NotNull Event event) {
        final GC gc = event.gc;
        if (gc == null) {
            return;
        }
        // E.g. size 16 in a row of height 20 at (0, 0) gives diameter 8, left 4 and top 6.
        final int diameter = size / 2;
        final int left = x + (size - diameter) / 2;
        final int top = y + (height - diameter) / 2;
        gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        if (filled) {
            gc.setBackground(event.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
            gc.fillOval(left, top, diameter, diameter);
        } else {
            // SWT outlines span width + 1 pixels, so one less keeps the ring as wide as the filled
            // dot.
            gc.drawOval(left, top, diameter - 1, diameter - 1);
        }
    }

    @Override
    public int getWidth() {
        return size;
    }

    @Override
    public int getHeight() {
        return size;
    }
}
