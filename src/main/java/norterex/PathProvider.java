package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies a path, or null when there is none at the moment.
 */
public interface PathProvider {
    @Nullable
    Path getPath();
}
