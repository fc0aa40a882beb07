/*
 * Forwards expand and collapse events of tree items to TreeViewer.setExpanded, which stores the
 * state on group nodes only.
 */
package norterex;

class TreeExpansionListener
  implements ExpansionListener
{
  final TreeViewer tree;

  TreeExpansionListener(final TreeViewer tree)
  {
    this.tree = tree;
  }

  public void onExpanded(final TreeTableItem item)
  {
    final RepositoryTreeNode node = (RepositoryTreeNode) item.getData();
    tree.setExpanded(node, true);
  }

  public void onCollapsed(final TreeTableItem item)
  {
    final RepositoryTreeNode node = (RepositoryTreeNode) item.getData();
    tree.setExpanded(node, false);
  }

  @Override
  public void itemCollapsed(final AbstractTreeTableItem i)
  {
    // The generic callbacks cast to TreeTableItem, so any other item type fails with
    // ClassCastException.
    onCollapsed((TreeTableItem) i);
  }

  @Override
  public void itemExpanded(final AbstractTreeTableItem i)
  {
    onExpanded((TreeTableItem) i);
  }
}
