package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One tree node of a model; only its entry is mutable.
 */
public class TreeNode5 {
  private final RepoPath key;
  private final TreeNode5 parent;
  private final ModelNode2 model;

  private TreeEntry3 entry;

  public TreeNode5(@NotNull RepoPath key, @Nullable TreeNode5 parent,
      @NotNull ModelNode2 model, @NotNull TreeEntry3 entry) {
    this.key = key;
    this.parent = parent;
    this.model = model;
    this.entry = entry;
  }

  public String toString() {
    return key + Environment.describe(this);
  }

  @NotNull
  public TreeEntry3 getEntry() {
    return entry;
  }

  /**
   * The entry can be replaced while key, parent and model stay fixed.
   */
  public void setEntry(@NotNull TreeEntry3 entry) {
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
    return key;
  }

  @NotNull
  public ModelNode2 getModel() {
    return model;
  }
}
