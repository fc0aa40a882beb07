package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors of table rows by their row style, looked up in the color settings.
 */
public final class RowColors {
    @NotNull
    private final ColorSettings colors;

    public RowColors(@NotNull ColorSettings colors) {
        this.colors = colors;
    }

    @NotNull
    public ColorSettings getColors() {
        return colors;
    }

    /**
     * The foreground or background color of a row in the given style, null for the default.
     */
    @Nullable
    public static Color resolve(@NotNull RowStyle style, @NotNull ColorSettings colors, boolean selected, boolean background) {
        final String key = style.getColorKey(selected, background);
        return key != null ? colors.getColor(key) : null;
    }
}
