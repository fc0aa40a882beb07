package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the commit view of a window for a repository.
 */
public interface ExtraActionSource {
    void showCommit(@NotNull FileNode repository);
}
