package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Java runtime the application runs on.
 */
final class JavaInfo {

    private JavaInfo() {
    }

    @NotNull
    static String getVersion() {
        return System.getProperty("java.version", "") + " " + System.getProperty("java.vendor", "");
    }
}
