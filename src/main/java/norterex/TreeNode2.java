package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path node in a tree; resolution stays null until resolved, and visited marks nodes already
 * walked.
 */
final class TreeNode2 {

  @NotNull
  final RepoPath path;
  @Nullable
  final TreeNode2 parent;
  final List children = new ArrayList<>();
  @Nullable
  NodeResolution resolution;
  boolean visited;

  protected TreeNode2(@NotNull RepoPath path, @Nullable TreeNode2 parent) {
    this.path = path;
    this.parent = parent;
  }

  @Override
  public String toString() {
    // Unresolved nodes print with a leading "!", e.g. "!a/b".
    return (resolution == null ? "!" : "") + path;
  }
}
