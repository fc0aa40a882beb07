package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads switches given as Java system properties.
 */
public final class SystemProperties {
    private SystemProperties() {
    }

    /**
     * The value of the system property as boolean, or the default when it is not set.
     */
    public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
        final String value = System.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value.trim());
    }
}
