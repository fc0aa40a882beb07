/*
 * Text filter for the repository tree. Patterns come from Patterns.DEFAULT, and each item is
 * matched by the text of the RepositoryTreeNode it holds.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class RepositoryTreeFilter
  extends TreeFilter
{
  final TreeViewer tree;

  RepositoryTreeFilter(final TreeViewer tree)
  {
    this.tree = tree;
  }

  @Override
  @NotNull
  public Predicate createFilter(@NotNull final String pattern)
  {
    return Patterns.DEFAULT.createPattern(pattern);
  }

  protected String getNodeText(@NotNull final TreeTableItem treeItem)
  {
    return ((RepositoryTreeNode) treeItem.getData()).getText();
  }

  @Override
  protected void collectChildren(final TreeViewer tree, final Set tested, final List result)
  {
    super.collectChildren(tree, tested, result);
    // Besides what the base class collects, the children of every top-level group item are
    // collected too; top-level items that hold no group add nothing here.
    for (final TreeTableItem c : (List<TreeTableItem>) tree.getTreeAdapter().getTopItems()) {
      if (((RepositoryTreeNode) c.getData()).getGroup() == null) {
        continue;
      }
      collect(c.getChildren(), result, tested);
    }
  }

  @Override
  protected String getItemText(@NotNull final Object o)
  {
    // Items given to the filter must be TreeTableItems whose data is a RepositoryTreeNode; any
    // other type fails one of the casts.
    return getNodeText((TreeTableItem) o);
  }
}
