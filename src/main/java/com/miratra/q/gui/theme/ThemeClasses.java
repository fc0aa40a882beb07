package com.miratra.q.gui.theme;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets or removes the theme style class of a widget, e.g. "selected" for the active pane folder.
 */
public final class ThemeClasses {
    private ThemeClasses() {
    }

    /** Sets the widget's style class; null removes it. */
    public static void setThemeClass(@Nullable String themeClass, @NotNull Widget widget) {
        widget.setData(ThemeStyles.STYLE_CLASS_KEY, themeClass);
    }
}
