package norterex;

import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application-wide settings read from system properties. A key is looked up with the
 * application's prefix ("norterex.key"); {@link #getValue} gives that full property name.
 */
public final class Settings {
    public static final String USER_NAME = System.getProperty("user.name", "");
    public static final String fallbackHome = System.getProperty("user.home", ".");
    public static final Path USER_HOME = Paths.get(fallbackHome);
    public static final String OS_NAME = System.getProperty("os.name", "");
    public static final String OS_VERSION = System.getProperty("os.version", "");
    public static final String DEFAULT_ENCODING = Charset.defaultCharset().name();
    public static final String defaultSshUser = USER_NAME;

    private static volatile String appName = "norterex";
    private static volatile String relativePath = appName;

    private Settings() {
    }

    /** Sets the application name whose prefix the keys are read with. */
    public static void init(@NotNull String name) {
        appName = name;
        relativePath = name;
    }

    /** Like init, for a settings directory given relative to the user's settings parent. */
    public static void load(@NotNull String settingsRelativePath) {
        final Path path = Paths.get(settingsRelativePath);
        final String name = path.getFileName() != null ? path.getFileName().toString() : settingsRelativePath;
        appName = name.startsWith(".") ? name.substring(1) : name;
        relativePath = settingsRelativePath;
    }

    /** The full system property name of a key. */
    @NotNull
    public static String getValue(@NotNull String key) {
        return appName + "." + key;
    }

    @Nullable
    public static String getRaw(@NotNull String property) {
        return System.getProperty(property);
    }

    @Nullable
    public static String getString(@NotNull String key) {
        return getRaw(getValue(key));
    }

    @Nullable
    public static String getString(@NotNull String key, @Nullable String defaultValue) {
        final String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(@NotNull String key, boolean defaultValue) {
        return readBoolean(getValue(key), defaultValue);
    }

    /** Reads a boolean from the system property of the given name, without the prefix. */
    public static boolean readBoolean(@NotNull String property, boolean defaultValue) {
        final String value = getRaw(property);
        if (value == null) {
            return defaultValue;
        }
        final String trimmed = value.trim();
        if (trimmed.equalsIgnoreCase("true")) {
            return true;
        }
        if (trimmed.equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /** Reads an int, limited to min..max; a missing or unparsable value gives the default. */
    public static int getInt(@NotNull String key, int min, int max, int defaultValue) {
        final String value = getString(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Math.max(min, Math.min(max, Integer.parseInt(value.trim())));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean isDebug() {
        return getBoolean("debug", false);
    }

    /** The per-user data directory of the application. */
    @NotNull
    public static Path getUserDataDir() {
        final String os = OS_NAME.toLowerCase();
        if (os.startsWith("windows")) {
            final String appData = System.getenv("LOCALAPPDATA");
            return (appData != null ? Paths.get(appData) : USER_HOME).resolve(relativePath);
        }
        if (os.startsWith("mac")) {
            return USER_HOME.resolve("Library/Application Support").resolve(relativePath);
        }
        return getDataHome().resolve(relativePath);
    }

    /** The user's data directory on Linux ($XDG_DATA_HOME, else ~/.local/share), which holds e.g. the trash. */
    @NotNull
    public static Path getDataHome() {
        final String dataHome = System.getenv("XDG_DATA_HOME");
        return dataHome != null && !dataHome.isEmpty() ? Paths.get(dataHome) : USER_HOME.resolve(".local/share");
    }
}
