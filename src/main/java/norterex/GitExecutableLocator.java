package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Finds the Git executable in use.
 */
public interface GitExecutableLocator {

    /**
     * The executable, null if none was found.
     */
    @Nullable
    Path getPath();
}
