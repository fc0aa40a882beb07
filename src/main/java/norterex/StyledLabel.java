/*
 * Wraps a cell decoration held in a shared CellStyle and draws it inset by fixed margins. When
 * that style is enabled and a graphics context is present, it adds a dark shadow line along the
 * bottom. Both sizes add twice the margin to the handler's size, so draw and getWidth agree on how
 * long the line is.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * Draws a cell's decoration with a margin around it; an emphasized row gets a line under it.
 */
public final class StyledLabel implements EventHandler {

    /**
     * A mutable holder that callers reach through getStyle; draw and the size methods read its
     * handler again on each call, so a change applies from the next draw on.
     */
    private final CellStyle style = new CellStyle();
    private final int marginX;
    private final int marginY;

    private StyledLabel(int marginX, int marginY) {
        this.marginX = marginX;
        this.marginY = marginY;
    }

    @NotNull
    public static StyledLabel create(@NotNull RefStyle initialStyle, int marginX, int marginY) {
        final StyledLabel label = new StyledLabel(marginX, marginY);
        label.style.setEventHandler(initialStyle.build(0, false));
        return label;
    }

    /**
     * The style the next draw uses; the same object on every call.
     */
    @NotNull
    public CellStyle getStyle() {
        return style;
    }

    @Override
    public void draw(int x, int y, int height, @NotNull Event event) {
        final EventHandler handler = style.getEventHandler();
        if (handler != null) {
            // The inner area shrinks by one margin on each side: with y 10, height 30 and marginY
            // 2, the handler draws at y 12 with height 26.
            handler.draw(x + marginX, y + marginY, height - 2 * marginY, event);
        }
        if (style.isEnabled() && event.gc != null) {
            final GC gc = event.gc;
            // The cell's last pixel row, so the line stays inside the given height; it spans the
            // full width, margins included.
            final int bottom = y + height - 1;
            gc.setForeground(event.display.getSystemColor(SWT.COLOR_WIDGET_DARK_SHADOW));
            gc.drawLine(x, bottom, x + getWidth() - 1, bottom);
        }
    }

    @Override
    public int getWidth() {
        final EventHandler handler = style.getEventHandler();
        // Without a handler only the margins count: marginX 3 gives width 6.
        return (handler != null ? handler.getWidth() : 0) + 2 * marginX;
    }

    @Override
    public int getHeight() {
        final EventHandler handler = style.getEventHandler();
        return (handler != null ? handler.getHeight() : 0) + 2 * marginY;
    }
}
