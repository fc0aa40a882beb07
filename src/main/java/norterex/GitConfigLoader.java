package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.eclipse.jgit.storage.file.FileBasedConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads Git configuration files the way Git itself does.
 */
public final class GitConfigLoader {

    private GitConfigLoader() {
    }

    /**
     * Git takes the user's home from HOME when it is set, also on Windows; the configuration
     * reader is told the same so it finds the same user configuration file.
     */
    public static void init() {
        String home = System.getenv("HOME");
        if (home != null && !home.isEmpty()) {
            FS.DETECTED.setUserHome(Paths.get(home).toFile());
        }
    }

    /**
     * A missing file gives an empty configuration.
     */
    @NotNull
    public static Config load(@Nullable Path file) throws GitConfigException {
        if (file == null) {
            return new Config();
        }
        FileBasedConfig config = new FileBasedConfig(file.toFile(), FS.DETECTED);
        try {
            config.load();
        } catch (IOException | ConfigInvalidException e) {
            throw new GitConfigException("Could not read " + file, e);
        }
        return config;
    }
}
