/*
 * Tree walk over exactly two trees that, for tree 0, looks up the entry under the pre-rename path
 * taken from a map keyed by new path.
 */
package norterex;

import java.util.Map;

public class RenameAwareTreeWalk extends TreeWalkBase
{
  private final Map renamedPaths;

  public RenameAwareTreeWalk(final Map renames) { this.renamedPaths = renames; }

  @Override
  public void startTreeWalk() throws CommitWalkException {
    if (this.getTreeCount() != 2) {
      throw new CommitWalkException("Rename aware treewalk works for 2 trees only");
    }
    super.startTreeWalk();
  }

  @Override
  protected TreeEntry getEntryForRename(final int index, final boolean arg) {
    if (index == 1) {
      return super.getEntryForRename(1, arg);
    }
    // For the old tree, follow the path the current entry had before the rename
    final String originalName = (String)this.renamedPaths.get(currentPath);
    // The old tree is searched by the original name only when arg is true and the current path is
    // a key in the map.
    if (originalName != null && arg) {
      return this.resolvePath(0, originalName);
    }
    return super.getEntryForRename(0, arg);
  }

  private TreeEntry resolvePath(final int n, final String s) {
    final TreeEntry parent = ((TreeEntry)this.trees.get(n)).getRoot();
    return this.resolvePathIn(parent, s);
  }

  /**
   * For "dir/a.txt" it resolves "dir" under the root, then "a.txt" under that, clearing each
   * parent's position with moveTo(null).
   */
  private TreeEntry resolvePathIn(final TreeEntry parent, final String s) {
    TreeEntry current = parent;
    for (final String part : s.split("/")) {
      current.moveTo(part);
      final TreeEntry next = current.resolve();
      current.moveTo((String) null);
      current = next;
    }
    return current;
  }
}
