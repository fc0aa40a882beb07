/*
 * Ties a tree path to its parent node, the refreshable model that owns it and a repository key
 * entry; the entry is the only field that can be replaced after construction, through setEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTreeNode {
  private final RepoPath key;
  /**
   * Null when the node was built without a parent node.
   */
  private final ModelTreeNode parent;
  private final RefreshableRepositoryModel model;

  private ModelRepositoryKey entry;

  public ModelTreeNode(@NotNull RepoPath key, @Nullable ModelTreeNode parent,
      @NotNull RefreshableRepositoryModel model, @NotNull ModelRepositoryKey entry) {
    this.key = key;
    this.parent = parent;
    this.model = model;
    this.entry = entry;
  }

  public String toString() {
    return key + Environment.describe(this);
  }

  @NotNull
  public ModelRepositoryKey getEntry() {
    return entry;
  }

  public void setEntry(@NotNull ModelRepositoryKey entry) {
    this.entry = entry;
  }

  @NotNull
  public RepoPath getKey() {
    return key;
  }

  /**
   * The root of the node's repository within the tree, which paths inside the repository are
   * resolved against; the node's key.
   */
  @NotNull
  public RepoPath getRepoRoot() {
    // Returns the same path as getKey, so each node counts as the root of its own repository.
    return key;
  }

  @NotNull
  public RefreshableRepositoryModel getModel() {
    return model;
  }
}
