package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Remembers the last known status of repositories.
 */
public interface StatusTracker {

    /**
     * Drops what is known about the repository.
     */
    void forget(@NotNull Path repository);
}
