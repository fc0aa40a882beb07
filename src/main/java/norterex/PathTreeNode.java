/*
 * A node in a tree of repository paths, linking its parent and children and holding an optional
 * resolution and a visited flag.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PathTreeNode {

  @NotNull
  final RepoPath path;
  @Nullable
  final PathTreeNode parent;
  final List children = new ArrayList<>();
  @Nullable
  NodeResolution resolution;
  boolean visited;

  protected PathTreeNode(@NotNull RepoPath path, @Nullable PathTreeNode parent) {
    this.path = path;
    this.parent = parent;
  }

  @Override
  public String toString() {
    // A node without a resolution prints with a leading "!" before its path.
    return (resolution == null ? "!" : "") + path;
  }
}
