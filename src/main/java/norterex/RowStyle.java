package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a table row is colored: the theme keys of its foreground and background. The default style
 * has neither, and selected rows always take the selection colors.
 */
public class RowStyle implements NodeStyles {
    @Nullable
    private final String foregroundKey;
    @Nullable
    private final String backgroundKey;

    public RowStyle() {
        this(null, null);
    }

    public RowStyle(@Nullable String foregroundKey, @Nullable String backgroundKey) {
        this.foregroundKey = foregroundKey;
        this.backgroundKey = backgroundKey;
    }

    /** The theme key of the row's foreground or background color, null for the default color. */
    @Nullable
    public String getColorKey(boolean selected, boolean background) {
        if (selected) {
            return null;
        }
        return background ? backgroundKey : foregroundKey;
    }

    /** Rows only take colors from a row style; their text keeps the default style. */
    @Nullable
    @Override
    public Style getStyle(@NotNull GraphItem item) {
        return null;
    }
}
