/*
 * A checkable action whose check mark mirrors a boolean preference. The constructor shows the
 * stored value, or the default when none is stored. Each execute flips the stored value, writes it
 * back, updates the check mark and marks the viewer stale.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches a display option of a file view that is kept as a boolean preference.
 */
final class ViewerPreferenceToggle extends ActionBase {

    @NotNull
    private final FileViewBase viewer;
    @NotNull
    private final Preferences preferences;
    @NotNull
    private final String key;
    private final boolean defaultValue;

    ViewerPreferenceToggle(@NotNull FileViewBase viewer, @NotNull Preferences preferences, @NotNull String key, boolean defaultValue) {
        this.viewer = viewer;
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
        setCheckable(true);
        setChecked(preferences.getBoolean(key, defaultValue));
    }

    @Override
    protected void execute() {
        // The value is read from the preferences again rather than taken from the check state,
        // e.g. a stored true is written back as false.
        final boolean value = !preferences.getBoolean(key, defaultValue);
        preferences.putBoolean(key, value);
        setChecked(value);
        viewer.markStale();
    }
}
