package norterex;

import com.miratra.q.gui.theme.ThemeManager;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The theme colors of a display, looked up by their theme keys.
 */
public class ColorSettings {
    @NotNull
    private final Display display;

    public ColorSettings(@NotNull Display display) {
        this.display = display;
    }

    @NotNull
    public Display getDisplay() {
        return display;
    }

    /** The color the current theme has for the key, e.g. "graph.connector.common". */
    @NotNull
    public Color getColor(@NotNull String key) {
        return ThemeManager.getColor(key, display);
    }
}
