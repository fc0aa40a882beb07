package com.miratra.q.gui.theme;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ColorSetting;

/**
 * The colors of the user interface by key, e.g. "comment.textForeground".
 */
public class Theme implements ThemeDefaults {

    @Nullable
    private final Display display;
    private final Map<String, ColorSetting> settings = new HashMap<>();
    private final Map<String, Color> colors = new HashMap<>();

    protected Theme() {
        this.display = null;
    }

    public Theme(@NotNull Display display) {
        this.display = display;
    }

    public Theme(@NotNull Control control) {
        this.display = control.getDisplay();
    }

    /** Sets the color of the key unless the theme has one already. */
    @Override
    public synchronized void setDefault(@NotNull String key, @NotNull ColorSetting value) {
        if (!settings.containsKey(key)) {
            settings.put(key, value);
        }
    }

    public synchronized void setColor(@NotNull String key, @NotNull ColorSetting value) {
        settings.put(key, value);
        colors.remove(key);
    }

    /**
     * Uses the display's system color with the SWT id (SWT.COLOR_...) for the key.
     */
    public synchronized void setSystemColor(@NotNull String key, int systemColorId) {
        final Color color = getDisplay().getSystemColor(systemColorId);
        settings.put(key, ColorSetting.of(color));
        colors.put(key, color);
    }

    /** The color setting of the key, null when the theme has none. */
    @Nullable
    protected synchronized ColorSetting getSetting(@NotNull String key) {
        return settings.get(key);
    }

    /** The color of the key, null when the theme has none. */
    @Nullable
    public synchronized Color getColor(@NotNull String key) {
        Color color = colors.get(key);
        if (color == null) {
            final ColorSetting setting = getSetting(key);
            if (setting == null) {
                return null;
            }
            color = setting.getColor();
            colors.put(key, color);
        }
        return color;
    }

    @NotNull
    private Display getDisplay() {
        return display != null ? display : Display.getDefault();
    }
}
