package norterex;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;

/**
 * Where the system's SSH client keeps the user's keys and configuration.
 */
public final class SshLocations {

    private SshLocations() {
    }

    @NotNull
    public static Path getSshDirectory() {
        return Paths.get(System.getProperty("user.home"), ".ssh");
    }
}
