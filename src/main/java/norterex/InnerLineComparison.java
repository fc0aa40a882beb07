package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How changes inside a changed line are determined.
 */
public enum InnerLineComparison {
    DEFAULT;

    /**
     * Reads the comparison stored under the key by name; a missing or unknown name gives the
     * default.
     */
    @NotNull
    public static InnerLineComparison getValue(@NotNull String key, @NotNull InnerLineComparison defaultValue, @NotNull SettingsNode store) {
        final String name = store.getString(key, null);
        if (name == null) {
            return defaultValue;
        }
        for (InnerLineComparison comparison : values()) {
            if (comparison.name().equals(name)) {
                return comparison;
            }
        }
        return defaultValue;
    }

    public static void putValue(@NotNull String key, @NotNull InnerLineComparison value, @NotNull SettingsNode store) {
        store.setString(key, value.name());
    }
}
