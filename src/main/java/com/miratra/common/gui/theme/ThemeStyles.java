package com.miratra.common.gui.theme;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Assigns theme style classes to controls. The class is stored as the control's SWT skin class,
 * and the control is re-skinned so that the theme applies it.
 */
public final class ThemeStyles {

    /**
     * The widget data key SWT reads the skin class from.
     */
    public static final String STYLE_CLASS_KEY = "org.eclipse.swt.skin.class";

    private ThemeStyles() {
    }

    /**
     * Gives the control the style class, for example "list", "inherit" or "own".
     */
    public static void apply(@NotNull String styleClass, @NotNull Control control) {
        control.setData(STYLE_CLASS_KEY, styleClass);
        control.reskin(SWT.NONE);
    }

    public static void applyStyle(@NotNull String styleClass, @NotNull Control control) {
        apply(styleClass, control);
    }
}
