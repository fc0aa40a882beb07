/*
 * Paints the line numbers of the panel's styled text, right-aligned in a padded strip, from one
 * line above the top visible line down to the bottom of the client area. recalculate sets the
 * digit count from the line count, and computeWidth turns that count into pixels using the text's
 * font, so recalculate must run first for the width to fit. Without a live styled text, only the
 * background is filled.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;

/**
 * The line number ruler to the left of a text control.
 */
public final class Ruler extends Canvas {

    private static final int PADDING = 4;

    private final RulerTextPanel panel;
    private int digits = 1;

    Ruler(@NotNull Composite parent, @NotNull RulerTextPanel panel) {
        super(parent, SWT.NO_BACKGROUND | SWT.DOUBLE_BUFFERED);
        this.panel = panel;
        addListener(SWT.Paint, this::paint);
    }

    /**
     * Takes the number of digits needed for the current line count.
     */
    public void recalculate() {
        final StyledText text = getText();
        final int lineCount = text != null ? text.getLineCount() : 1;
        // At least two digits are kept. For example, 9 lines give 2 digits and 1234 lines give 4.
        digits = Math.max(2, String.valueOf(lineCount).length());
    }

    /**
     * The width needed to show the numbers of all lines.
     */
    public int computeWidth() {
        final GC gc = new GC(this);
        try {
            gc.setFont(getTextFont());
            final int charWidth = (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
            // For example, 4 digits at an average width of 7 pixels give 4 * 7 + 2 * 4 = 36
            // pixels.
            return digits * charWidth + 2 * PADDING;
        } finally {
            gc.dispose();
        }
    }

    private void paint(@NotNull Event event) {
        final GC gc = event.gc;
        final Rectangle area = getClientArea();
        gc.setBackground(getBackground());
        gc.fillRectangle(area);
        final StyledText text = getText();
        if (text == null || text.isDisposed()) {
            return;
        }
        gc.setFont(text.getFont());
        gc.setForeground(getForeground());
        final int lineCount = text.getLineCount();
        final int lineHeight = text.getLineHeight();
        // Starting one line above the top index also draws a line that is partly scrolled out. A
        // line starting below the client area ends the loop, and lines entirely above it are
        // skipped.
        for (int line = Math.max(0, text.getTopIndex() - 1); line < lineCount; line++) {
            final int y = text.getLinePixel(line);
            if (y > area.height) {
                break;
            }
            if (y + lineHeight < 0) {
                continue;
            }
            final String number = String.valueOf(line + 1);
            final int width = gc.textExtent(number).x;
            // Each number is right-aligned by subtracting its own measured width from the strip's
            // right edge minus the padding.
            gc.drawString(number, area.width - PADDING - width, y, true);
        }
    }

    private StyledText getText() {
        final Control control = panel.isDisposed() ? null : panel.getControl();
        return control instanceof StyledText ? (StyledText) control : null;
    }

    private org.eclipse.swt.graphics.Font getTextFont() {
        final StyledText text = getText();
        return text != null ? text.getFont() : getFont();
    }
}
