package com.miratra.q.gui.theme;

import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ColorSetting;

/**
 * A theme read from a properties file. A value is a color (#rrggbb) or the key of another entry;
 * keys the file does not set keep the default color.
 */
public class QPropertyTheme extends Theme {
    @NotNull
    private final Properties values;

    public QPropertyTheme(@NotNull Properties values) {
        this.values = values;
    }

    @Nullable
    @Override
    protected ColorSetting getSetting(@NotNull String key) {
        final ColorSetting color = resolve(key, new HashSet<>());
        return color != null ? color : super.getSetting(key);
    }

    @Nullable
    private ColorSetting resolve(@NotNull String key, @NotNull Set<String> visited) {
        final String value = values.getProperty(key);
        // A reference chain that comes back to a key it passed has no color.
        if (value == null || !visited.add(key)) {
            return null;
        }
        final String text = value.trim();
        if (text.startsWith("#")) {
            return ColorSetting.parse(text);
        }
        return resolve(text, visited);
    }
}
