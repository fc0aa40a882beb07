/*
 * Keeps the ancestors of one path in an array indexed by depth, so that after load the names along
 * that path can be read by position without walking parent links again.
 */
package norterex;

public class PathStack {

  private final RepoPath[] nodes = new RepoPath[1024];

  private int depth;

  PathStack() {
  }

  /**
   * Fills slots from the leaf's depth down to zero by walking parents; with a tree-linked path the
   * walk ends at ROOT in slot 0, and the assertion rejects depths of 1024 or more.
   */
  public void load(RepoPath leaf) {
    depth = leaf.depth;
    Assertions.check(depth < nodes.length);
    int i = depth;
    for (RepoPath node = leaf; node != null; node = node.getParent(), i--) {
      int nodeDepth = node.depth;
      Assertions.check(nodeDepth == i);
      nodes[nodeDepth] = node;
      i = nodeDepth;
    }
  }

  public int getDepth() {
    return depth;
  }

  /**
   * Slot 0 holds the root, so index 0 here returns the first component below it, e.g. "uno" for
   * "/uno/dos".
   */
  public String getNameAt(int idx) {
    RepoPath node = nodes[idx + 1];
    return node.name;
  }
}
