/*
 * Ties the loader's progress task to the log window: the task counts as disposed once the window
 * is, and disposing it schedules an update of rootsCache.
 */
package norterex;

class LogViewDelegate
  extends AbstractProgressTask
{
  final LogView3 owner;
  
  LogViewDelegate(LogView3 logView3, ProgressDisplay options)
  {
    super(options);
    owner = logView3;
  }
  
  @Override
  public boolean isDisposed()
  {
    return owner.isDisposed();
  }
  
  @Override
  public void onDispose()
  {
    super.onDispose();
    owner.rootsCache.scheduleUpdate();
  }
}
