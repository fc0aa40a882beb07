/*
 * Turns redraw events into a refresh of the TreeViewer that runs later through
 * ResourceManager.asyncExec.
 */
package norterex;

class RedrawRunnable
  implements Runnable, RedrawListener
{
  final TreeViewer tree;

  RedrawRunnable(final TreeViewer tree)
  {
    this.tree = tree;
  }

  @Override
  public void scheduleRedraw()
  {
    ResourceManager.asyncExec(this);
  }

  @Override
  public void run()
  {
    // The refresh runs after scheduleRedraw has returned, so the viewer may have been closed in
    // between.
    if (tree.isDisposed()) {
      return;
    }
    tree.refreshView();
  }
}
