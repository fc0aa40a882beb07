package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The theme colors of a display, by key.
 */
public final class DisplayColors {
    @NotNull
    private final DisplayRef display;

    public DisplayColors(@NotNull DisplayRef display) {
        this.display = display;
    }

    @NotNull
    public Color getColor(@NotNull String key) {
        return display.getColor(key);
    }
}
