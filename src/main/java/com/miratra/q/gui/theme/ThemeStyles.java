package com.miratra.q.gui.theme;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Assigns theme style classes to widgets; the theme then styles every widget of a class alike.
 */
public class ThemeStyles {
    /**
     * The widget data key under which SWT keeps a widget's style (skin) class.
     */
    public static final String STYLE_CLASS_KEY = "org.eclipse.swt.skin.class";

    public static void apply(@NotNull String styleClass, @NotNull Widget widget) {
        widget.setData(STYLE_CLASS_KEY, styleClass);
    }

    public static void setStyleClass(@NotNull String styleClass, @NotNull Widget widget) {
        apply(styleClass, widget);
    }
}
