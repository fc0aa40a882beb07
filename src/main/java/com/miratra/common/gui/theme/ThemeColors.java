package com.miratra.common.gui.theme;

import com.miratra.q.gui.theme.ThemeManager;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Colors of the current theme and of single controls.
 */
public final class ThemeColors {

    private ThemeColors() {
    }

    /**
     * The color the display's theme gives the key, null when the theme has none.
     */
    @Nullable
    public static Color getColor(@NotNull String key, @NotNull Display display) {
        return ThemeManager.get(display).getTheme().getColor(key);
    }

    @NotNull
    public static Color getBackground(@NotNull Control control) {
        return control.getBackground();
    }

    @NotNull
    public static Color getForeground(@NotNull Control control) {
        return control.getForeground();
    }
}
