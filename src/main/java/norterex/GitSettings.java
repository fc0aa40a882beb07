package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * The Git settings of a repository.
 */
public interface GitSettings {
    /** The Git executable to use, null for the one found on the path. */
    @Nullable
    Path getExecutablePath();
}
