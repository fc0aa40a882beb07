package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The version of the running Java.
 */
public final class JavaVersion {
    private JavaVersion() {
    }

    /** The "java.version" property, e.g. "17.0.2" or "1.8.0_352". */
    @NotNull
    public static String getVersion() {
        return System.getProperty("java.version", "");
    }

    /** The version with vendor and runtime name, for messages. */
    @NotNull
    public static String getVersionString() {
        return getVersion() + " (" + System.getProperty("java.vendor", "") + ", " + System.getProperty("java.runtime.name", "") + ")";
    }

    /**
     * Whether the running Java is at least the given version; "1.8" and "8" mean the same.
     */
    public static boolean isAtLeast(@NotNull String version) {
        return VersionComparator.compare(normalize(getVersion()), normalize(version)) >= 0;
    }

    @NotNull
    private static String normalize(@NotNull String version) {
        String result = version.startsWith("1.") ? version.substring(2) : version;
        final int end = result.indexOf('_');
        if (end >= 0) {
            result = result.substring(0, end);
        }
        return result;
    }
}
