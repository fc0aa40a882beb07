package norterex;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Sizes derived from a control's font.
 */
public final class SwtMetrics {

    private SwtMetrics() {
    }

    /** The average width of a character in the control's font, in pixels. */
    public static int getAverageCharWidth(@NotNull Control control) {
        final GC gc = new GC(control);
        try {
            gc.setFont(control.getFont());
            return (int) Math.ceil(gc.getFontMetrics().getAverageCharacterWidth());
        } finally {
            gc.dispose();
        }
    }
}
