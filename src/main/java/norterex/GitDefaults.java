package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.q.io.FileSystemAccess;

import org.jetbrains.annotations.NotNull;

/**
 * The defaults of a repository context's client environment: commands write their temporary
 * files (messages, patches) to the application's temporary directory, which is also the root
 * path where commands without a repository, like a clone, run.
 */
public final class GitDefaults {
    private static final FileSystemAccess TEMP_FILES = (prefix, suffix) -> Files.createTempFile(TempDirectory.getTempDir(), prefix, suffix);

    private GitDefaults() {
    }

    /** Creates temporary files in the temporary directory. */
    @NotNull
    public static FileSystemAccess getDefaultConfig() {
        return TEMP_FILES;
    }

    /** The temporary directory. */
    @NotNull
    public static Path getDefaultOptions() {
        return TempDirectory.getTempDir();
    }
}
