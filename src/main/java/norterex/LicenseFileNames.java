package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Names of the files a license is kept in.
 */
final class LicenseFileNames {

    private LicenseFileNames() {
    }

    /** The file that takes the backup of the license file of the given name. */
    @NotNull
    static String alternateName(@NotNull String fileName) {
        return fileName + ".bak";
    }
}
