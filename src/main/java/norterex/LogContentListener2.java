package norterex;

class LogContentListener2
  implements ContentChangeListener
{
  final LogView3 owner;
  
  LogContentListener2(LogView3 logView)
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
