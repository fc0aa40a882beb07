/*
 * Reports which operating system the process runs on. It uses the os.name and os.version system
 * properties, read once when the class loads, and isLegacySystem combines the name checks with a
 * version comparison.
 */
package norterex;

import java.util.Locale;

/**
 * The operating system the application runs on.
 */
public final class Platform {

    /**
     * Lower-cased with the root locale so the prefix checks below match whatever the case or the
     * default locale.
     */
    private static final String OS_NAME = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    private static final String OS_VERSION = System.getProperty("os.version", "");

    private Platform() {
    }

    public static boolean isWindows() {
        return OS_NAME.startsWith("windows");
    }

    public static boolean isMac() {
        return OS_NAME.startsWith("mac");
    }

    public static boolean isLinux() {
        return OS_NAME.startsWith("linux");
    }

    /**
     * Systems older than the supported minimum: Windows before 10 and macOS before 10.13.
     */
    public static boolean isLegacySystem() {
        if (isWindows()) {
            return VersionComparator.compare(OS_VERSION, "10.0") < 0;
        }
        if (isMac()) {
            return VersionComparator.compare(OS_VERSION, "10.13") < 0;
        }
        // Linux and any other system are never treated as legacy.
        return false;
    }
}
