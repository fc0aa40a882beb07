package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Paths the user included in or excluded from the repository search.
 */
public interface SearchPathFilter {
    boolean includes(@NotNull Path path);

    boolean excludes(@NotNull Path path);
}
