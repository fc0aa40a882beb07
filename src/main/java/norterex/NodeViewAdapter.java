/*
 * Adapts the untyped NodeViewCallbacks that the tree model calls to the typed methods of
 * RepositoryNodeRenderer. Creating and updating a view are passed on as they are. Binding also
 * passes the viewer's open-node map and a flag fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Casts each element to RepositoryTreeNode before delegating to RepositoryNodeRenderer, so other element
 * types fail with ClassCastException.
 */
class NodeViewAdapter
  implements NodeViewCallbacks
{
  final RepositoryNodeRenderer handler;
  /**
   * TreeViewer fills this from its useTooltip argument; it is handed unchanged to every bindView
   * call.
   */
  final boolean flag;
  final TreeViewer tree;

  NodeViewAdapter(final TreeViewer tree, final RepositoryNodeRenderer handler, final boolean flag)
  {
    this.tree = tree;
    this.handler = handler;
    this.flag = flag;
  }

  @Nullable
  public EventHandler createView(final RepositoryTreeNode item, final CellContext item2)
  {
    return handler.createView(item, item2);
  }

  public void bindView(final RepositoryTreeNode item, final CellContext item2, final Renderer renderer)
  {
    // The map is read from the viewer at each bind, so the renderer gets the open-node map as it
    // stands at that moment.
    handler.bindView(item, item2, renderer, tree.openNodes, flag);
  }

  public void updateNode(final RepositoryTreeNode item, final Renderer renderer)
  {
    handler.updateNode(item, renderer);
  }

  @Override
  public void updateNode(final Object o, final Renderer t)
  {
    updateNode((RepositoryTreeNode) o, t);
  }

  @Override
  public void bindView(final Object o, final CellContext f, final Renderer r)
  {
    bindView((RepositoryTreeNode) o, f, r);
  }

  @Override
  @Nullable
  public EventHandler createView(final Object o, final CellContext fragmentMetrics)
  {
    return createView((RepositoryTreeNode) o, fragmentMetrics);
  }
}
