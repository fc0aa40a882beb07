package com.miratra.q.gui.theme;

import org.jetbrains.annotations.NotNull;

import norterex.ColorSetting;

/**
 * Receives the default colors that a component registers under its theme keys.
 */
public interface ThemeDefaults {

    void setDefault(@NotNull String key, @NotNull ColorSetting value);
}
