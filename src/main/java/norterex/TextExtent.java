/*
 * Computes the average character width of the display's system font, in whole pixels.
 */
package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Measures of text in the display's default font.
 */
public final class TextExtent {
    private TextExtent() {
    }

    public static int getAveCharWidth(@NotNull Display display) {
        final GC gc = new GC(display);
        try {
            gc.setFont(display.getSystemFont());
            // Rounded up, so a fractional width of 6.2 gives 7.
            return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
        } finally {
            // Disposed in finally, so the native graphics context is freed even when measuring
            // fails.
            gc.dispose();
        }
    }
}
