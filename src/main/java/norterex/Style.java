package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a piece of rendered text looks: a theme color key, a color setting, or font style bits.
 */
public final class Style {
    @Nullable
    private final String colorKey;
    @Nullable
    private final ColorSetting color;
    private final int fontStyle;

    /**
     * Text in the theme color registered under the key, e.g. "table.auxiliary.foregroundDark".
     */
    public Style(@NotNull String colorKey) {
        this(colorKey, null, 0);
    }

    public Style(@NotNull ColorSetting color) {
        this(null, color, 0);
    }

    /**
     * Text in the default color with the given font style bits.
     */
    public Style(int fontStyle) {
        this(null, null, fontStyle);
    }

    private Style(@Nullable String colorKey, @Nullable ColorSetting color, int fontStyle) {
        this.colorKey = colorKey;
        this.color = color;
        this.fontStyle = fontStyle;
    }

    @Nullable
    public String getColorKey() {
        return colorKey;
    }

    @Nullable
    public ColorSetting getColor() {
        return color;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    @Override
    public String toString() {
        return colorKey != null ? colorKey : color != null ? String.valueOf(color) : "style " + fontStyle;
    }
}
