package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Which kinds of updates this installation supports.
 */
public final class UpdateFeatures {

    /**
     * Automatic updates replace the installed files, so they need a writable installation
     * directory; installations managed by a package manager are not.
     */
    public static final boolean autoUpdates = isInstallationWritable();

    private UpdateFeatures() {
    }

    private static boolean isInstallationWritable() {
        try {
            Path dir = InstallInfo.locate().getParent();
            return dir != null && Files.isWritable(dir);
        } catch (IOException e) {
            return false;
        }
    }
}
