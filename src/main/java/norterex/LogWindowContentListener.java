/*
 * On each content change, refreshes the owner's log presenter, then updates its changes handler.
 */
package norterex;

class LogWindowContentListener
  implements ContentChangeListener
{
  final LogView3 owner;
  
  LogWindowContentListener(LogView3 logView)
  {
    owner = logView;
  }
  
  @Override
  public void contentChanged()
  {
    owner.logPresenter.refreshView();
    owner.changesHandler.update();
  }
}
