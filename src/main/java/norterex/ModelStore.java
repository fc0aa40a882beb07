package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds the current model for each repository.
 */
public interface ModelStore {

  /**
   * Get model.
   *
   * @param repoInfo the identifier of requested model.
   */
  @Nullable
  WorkingTreeModel getModel(@NotNull WorkingTreeLocation repoInfo);

  /**
   * Set a new model.
   *
   * @param repoInfo   the identifier of the store.
   * @param model      the model currently stored.
   * @param newModel   the model to store.
   */
  @NotNull
  WorkingTreeModel updateModel(@NotNull WorkingTreeLocation repoInfo, @NotNull WorkingTreeModel model, @NotNull WorkingTreeModel newModel, @Nullable LocalGitRepository repo, @Nullable FileNode root, boolean detailed);
}
