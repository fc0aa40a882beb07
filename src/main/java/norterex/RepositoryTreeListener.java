/*
 * Observer of the repository tree, told about added and removed repositories and nodes, batched
 * changes split into added, removed and changed sets, and changes in active or favorite state.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public interface RepositoryTreeListener {
  void onRepositoryAdded(@NotNull StoredRepository repository);

  void onRepositoriesRemoved(@NotNull Set repositories);

  void onNodeAdded(@NotNull RepositoryNode node);

  void onNodeRemoved(@NotNull RepositoryNode node);

  void onNodesChanged(@NotNull Set added,
                      @NotNull Set removed,
                      @NotNull Set changed);

  /**
   * Called with the repositories that became active or inactive.
   */
  void onRepositoryStateChanged(@NotNull Set repositories);

  void onRepositoryFavoriteChanged(@NotNull StoredRepository repository, boolean favorite);
}
