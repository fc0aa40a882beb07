package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the small bar in a file row that tells the file has diff markers.
 */
public final class DiffMarkerPainter {
    private DiffMarkerPainter() {
    }

    /**
     * @param active  drawn in the selection color when one of the markers is active
     * @param rounded whether the bar gets rounded ends
     */
    public static void paint(int x, int y, int width, boolean active, boolean rounded, @NotNull GC gc) {
        final int height = Math.max(2, width / 4);
        final int top = y + (width - height) / 2;
        final Color oldBackground = gc.getBackground();
        gc.setBackground(gc.getDevice().getSystemColor(active ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_NORMAL_SHADOW));
        if (rounded) {
            gc.fillRoundRectangle(x, top, width, height, height, height);
        }
        else {
            gc.fillRectangle(x, top, width, height);
        }
        gc.setBackground(oldBackground);
    }
}
