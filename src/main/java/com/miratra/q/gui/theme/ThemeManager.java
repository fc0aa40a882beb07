package com.miratra.q.gui.theme;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the theme of a display and hands out its colors by key, e.g. "table.auxiliary.foregroundLight".
 */
public final class ThemeManager {
    private static final Map<Display, ThemeManager> MANAGERS = new HashMap<>();

    @NotNull
    private final Display display;
    @NotNull
    private Theme theme = new DefaultTheme();

    public ThemeManager(@NotNull Display display) {
        this.display = display;
        synchronized (MANAGERS) {
            MANAGERS.put(display, this);
        }
        display.disposeExec(() -> {
            synchronized (MANAGERS) {
                MANAGERS.remove(display);
            }
        });
    }

    /**
     * The manager of the display; a display without one gets one with the default theme.
     */
    @NotNull
    public static ThemeManager get(@NotNull Display display) {
        synchronized (MANAGERS) {
            final ThemeManager manager = MANAGERS.get(display);
            if (manager != null) {
                return manager;
            }
        }
        return new ThemeManager(display);
    }

    @NotNull
    public static Color getColor(@NotNull String key, @NotNull Display display) {
        return get(display).getColor(key);
    }

    /**
     * Marks the control with the style class of the type, so the theme styles it like the others
     * of that type; null leaves it alone.
     */
    public static void applyType(@Nullable String type, @NotNull Control control) {
        if (type != null) {
            ThemeStyles.apply(type, control);
        }
    }

    public synchronized void setTheme(@NotNull Theme theme) {
        this.theme = theme;
    }

    @NotNull
    public synchronized Theme getTheme() {
        return theme;
    }

    /**
     * The theme's color of the key; a key the theme does not know gets the widget foreground.
     */
    @NotNull
    public synchronized Color getColor(@NotNull String key) {
        final Color color = theme.getColor(key);
        return color != null ? color : display.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
    }
}
