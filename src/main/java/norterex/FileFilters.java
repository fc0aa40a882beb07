/*
 * Wraps a JGit FS and derives the user home, the system git config file and the git installation
 * prefix from it, plus a static file-name filter. SYSTEM and DEFAULT are the same shared instance
 * over the detected FS. SYSTEM_ATOMIC_CREATE wraps a second detection in DelegatingFs. create
 * builds a fresh FS on each call. configure changes process-wide state: JGit's file store
 * attribute cache and a system property.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wrapper for {@link org.eclipse.jgit.util.FS}.
 */
public class FileFilters {

    /**
     * FS.detect() runs once, when the class is initialised.
     */
    public static final FileFilters SYSTEM = new FileFilters(FS.detect());
    /**
     * Same object as SYSTEM, so the two compare equal by reference.
     */
    public static final FileFilters DEFAULT = SYSTEM;
    /**
     * Uses its own FS.detect() call, separate from the one for SYSTEM.
     */
    public static final FileFilters SYSTEM_ATOMIC_CREATE = new FileFilters(new DelegatingFs(FS.detect()));

    public static void configure() {
        // Sets JGit's file store attributes path cache to 1000 entries with a purge factor of 0.5.
        FS.FileStoreAttributes.configureAttributesPathCache(1000, 0.5f);

        System.setProperty("jgit.fs.disallowReadPipe", String.valueOf(Environment.READ_PIPE_DISABLED));
    }

    public static FileFilters of(FS system) {
        return new FileFilters(system);
    }

    public static FileFilters create(@Nullable String userHome, @Nullable Path gitConfigPath, boolean autoDetect) {
        final FS fs;
        if (autoDetect) {
            // A null argument lets JGit decide whether Cygwin is in use; false declares that it is
            // not.
            fs = FS.detect(null);
        } else {
            fs = FS.detect(false);
        }
        if (userHome != null) {
            fs.setUserHome(new File(userHome));
        }
        // Unlike userHome, a null config path is still passed to the FS rather than skipped.
        fs.setGitSystemConfig(gitConfigPath != null
            ? gitConfigPath.toFile()
            : null);
        return FileFilters.of(fs);
    }

    private final FS fs;

    private FileFilters(FS fs) {
        this.fs = fs;
    }

    @NotNull
    public FS getFs() {
        return fs;
    }

    public File getUserHome() {
        return fs.userHome();
    }

    public File getHomeDirectory() {
        return getUserHome();
    }

    public File getGitSystemConfig() {
        return fs.getGitSystemConfig();
    }

    // The git installation prefix: the system config lives in <prefix>/etc/gitconfig; null when
    // git is not found.
    public File getInstallationDirectory() {
        final File systemConfig = fs.getGitSystemConfig();
        // Example: a system config of /usr/etc/gitconfig gives /usr/etc here and /usr as the
        // result; a missing parent at either step yields null.
        final File etc = systemConfig != null ? systemConfig.getParentFile() : null;
        return etc != null ? etc.getParentFile() : null;
    }

    /**
     * Whether the name of the file contains the filter text; an empty filter text matches every
     * file.
     */
    public static boolean matches(@NotNull File file, @NotNull String filterText, boolean ignoreCase) {
        if (filterText.isEmpty()) {
            return true;
        }
        final String name = file.getName();
        // Both sides are lowercased with Locale.ROOT, so "README.md" matches "readme" when
        // ignoreCase is true; only the file name is searched, never the parent path.
        return ignoreCase
                ? name.toLowerCase(java.util.Locale.ROOT).contains(filterText.toLowerCase(java.util.Locale.ROOT))
                : name.contains(filterText);
    }
}
