package com.miratra.shared.gui.theme;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Assigns controls to a style of the theme, e.g. "directories" for the repositories tree; the
 * theme reads the style of a control when it colors it.
 */
public final class ThemeStyler {

    /**
     * The control data key the style name is stored under.
     */
    public static final String STYLE_KEY = "norterex.theme.style";

    private ThemeStyler() {
    }

    public static void apply(@NotNull String style, @NotNull Control control) {
        control.setData(STYLE_KEY, style);
    }

    @Nullable
    public static String getStyle(@NotNull Control control) {
        return (String) control.getData(STYLE_KEY);
    }
}
