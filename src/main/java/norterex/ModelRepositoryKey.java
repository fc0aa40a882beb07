/*
 * The repository node of a model tree entry, as ModelState.getNode returns it.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface ModelRepositoryKey extends RootedRepository
{
  /**
   * Null when the node has no refreshable model.
   */
  @Nullable
  RefreshableRepositoryModel getModel();

  RepoPath resolveKey(RepoPath path);
}
