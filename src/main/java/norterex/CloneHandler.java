package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Starts cloning a repository into a window.
 */
public interface CloneHandler {
    /**
     * @param url       the repository to clone, or null to ask for it
     * @param directory the directory to propose for the clone, or null when there is none
     */
    void startClone(@Nullable String url, @NotNull RepositoryFrame window, @Nullable Path directory);
}
