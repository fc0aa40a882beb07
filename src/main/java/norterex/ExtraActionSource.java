package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the commit view of a window for a repository, with the window's view, comparison and
 * Remote > Push (for Commit & Push).
 */
public interface ExtraActionSource {
    void showCommit(@NotNull FileNode repository, @NotNull RepoView view, @NotNull ComparisonController comparison, @NotNull PushToRemoteHandler push);
}
