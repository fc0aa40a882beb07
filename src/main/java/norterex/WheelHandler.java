/*
 * Draws an open ring marker in a square cell of the given size. draw centers a circle of half that
 * size horizontally within the size and vertically within the row height, then paints three
 * quarters of its outline.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The marker of a branch that may be changed (not locked): an open ring.
 */
public final class WheelHandler implements EventHandler {
    private final int size;

    public WheelHandler(int size) {
        this.size = size;
    }

    @Override
    public void draw(int x, int y, int height, @NotNull Event event) {
        final GC gc = event.gc;
        // Without a GC there is nothing to paint on.
        if (gc == null) {
            return;
        }
        // E.g. size 16 at x 0, y 0 with height 20 gives diameter 8, left 4 and top 6.
        final int diameter = size / 2;
        final int left = x + (size - diameter) / 2;
        final int top = y + (height - diameter) / 2;
        gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        // Starting at 45 degrees and sweeping 270 leaves a 90-degree gap on the right side of the
        // ring.
        gc.drawArc(left, top, diameter - 1, diameter - 1, 45, 270);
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
