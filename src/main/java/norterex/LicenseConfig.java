package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where the license is kept below the license directory.
 */
public final class LicenseConfig {

    private static final String DEFAULT_FILE_NAME = "license";

    private LicenseConfig() {
    }

    /**
     * The file name of the license in its directory.
     */
    @NotNull
    public static String defaultConfig() {
        return DEFAULT_FILE_NAME;
    }
}
