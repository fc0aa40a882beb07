package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.Nullable;

/**
 * How the text of a row is drawn: its color (null for the default) and SWT font style.
 */
public final class StyleInfo {
    @Nullable
    private final Color foreground;
    private final int fontStyle;

    public StyleInfo(@Nullable Color foreground, int fontStyle) {
        this.foreground = foreground;
        this.fontStyle = fontStyle;
    }

    @Nullable
    public Color getForeground() {
        return foreground;
    }

    public int getFontStyle() {
        return fontStyle;
    }
}
