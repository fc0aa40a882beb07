/*
 * Reads and writes one color under a fixed key in a settings node, falling back to a replaceable
 * default.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A color stored in preferences under a key; while nothing is stored, the default applies.
 */
public final class ColorPreference {

    @NotNull
    private final SettingsNode store;
    @NotNull
    private final String key;
    /**
     * Black until setDefault changes it.
     */
    @NotNull
    private ColorSetting defaultColor = ColorSetting.FOREGROUND;

    public ColorPreference(@NotNull SettingsNode store, @NotNull String key) {
        this.store = store;
        this.key = key;
    }

    @NotNull
    public String getKey() {
        return key;
    }

    @NotNull
    public ColorSetting get() {
        // load returns the default when the key is missing or its text is not in "#rrggbb" form,
        // so a malformed value reads as the default.
        ColorSetting color = ColorSetting.load(store, key, defaultColor);
        return color != null ? color : defaultColor;
    }

    public void set(@NotNull ColorSetting color) {
        ColorSetting.store(store, key, color);
    }

    public void setDefault(@NotNull ColorSetting color) {
        // Affects only what get returns while no valid value is stored; nothing is written.
        defaultColor = color;
    }
}
