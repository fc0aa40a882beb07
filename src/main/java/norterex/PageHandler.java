/*
 * Draws the signed-tag marker into a square cell of size pixels: an outlined sheet half as wide
 * and two thirds as tall as the cell, centered horizontally in the cell and vertically in the row
 * height, with a line two pixels above its bottom edge.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The marker of a signed tag: a small sheet with a seal line.
 */
public final class PageHandler implements EventHandler {
    private final int size;

    public PageHandler(int size) {
        this.size = size;
    }

    @Override
    public void draw(int x, int y, int height, @NotNull Event event) {
        final GC gc = event.gc;
        if (gc == null) {
            return;
        }
        // For size 12, the sheet is 6 wide and 8 tall and starts 3 pixels right of x.
        final int width = size / 2;
        final int sheetHeight = size * 2 / 3;
        final int left = x + (size - width) / 2;
        final int top = y + (height - sheetHeight) / 2;
        gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        gc.drawRectangle(left, top, width - 1, sheetHeight - 1);
        gc.drawLine(left + 2, top + sheetHeight - 3, left + width - 3, top + sheetHeight - 3);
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
