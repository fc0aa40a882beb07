package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The two connector colors of a selection scheme: the normal one and the highlighted one.
 */
public final class SelectionPalette {
    @NotNull
    private final ColorSettings settings;

    public SelectionPalette(@NotNull ColorSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public Color getNormal() {
        return settings.getColor("graph.connector.common");
    }

    @NotNull
    public Color getHighlight() {
        return settings.getColor("highlight");
    }
}
