package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Settings of the tree and detail columns of a log window, read from the preferences.
 */
public final class TreeDetails {

    @NotNull
    private final Preferences preferences;
    private final boolean compact;

    public TreeDetails(@NotNull Preferences preferences, boolean compact) {
        this.preferences = preferences;
        this.compact = compact;
    }

    @NotNull
    public Preferences getPreferences() {
        return preferences;
    }

    // Compact windows show fewer columns.
    public boolean isCompact() {
        return compact;
    }
}
