package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How whitespace differences are treated when comparing lines.
 */
public enum WhitespaceIgnoreType {
    NONE,
    ALL;

    /**
     * Reads the type stored under the key by name; a missing or unknown name gives the default.
     */
    @Nullable
    public static WhitespaceIgnoreType getValue(@NotNull String key, @Nullable WhitespaceIgnoreType defaultValue, @NotNull SettingsNode store) {
        final String name = store.getString(key, null);
        if (name == null) {
            return defaultValue;
        }
        for (WhitespaceIgnoreType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return defaultValue;
    }

    public static void putValue(@NotNull String key, @NotNull WhitespaceIgnoreType value, @NotNull SettingsNode store) {
        store.setString(key, value.name());
    }
}
