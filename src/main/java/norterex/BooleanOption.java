package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A boolean setting stored under a key of a preferences node, with the default for an unset key.
 */
public final class BooleanOption {
    @NotNull
    private final String key;
    private final boolean defaultValue;
    @NotNull
    private final PreferenceStore store;

    public BooleanOption(@NotNull String key, boolean defaultValue, @NotNull PreferenceStore store) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.store = store;
    }

    public boolean get() {
        return store.getBoolean(key, defaultValue);
    }

    public void set(boolean value) {
        store.putBoolean(key, value);
    }
}
