package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Receives structural and activity changes of the repository tree.
 */
public interface RepositoryTreeListener {
  void onRepositoriesRemoved(@NotNull Set repositories);

  void onNodeAdded(@NotNull RepositoryNode node);

  void onNodeRemoved(@NotNull RepositoryNode node);

  void onNodesChanged(@NotNull Set added,
                      @NotNull Set removed,
                      @NotNull Set changed);

  /**
   * Called with the new activity state when a repository becomes active or inactive.
   */
  void onRepositoryStateChanged(@NotNull Repository8 repository, boolean active);
}
