/*
 * Opens refresh sessions for the log window's current root; opening a session stops the roots
 * holder for that root until the returned updater resumes it.
 */
package norterex;

import java.util.Set;

class LogRootsSource
  implements RefreshSessionFactory
{
  final LogView3 owner;
  
  LogRootsSource(LogView3 logView)
  {
    owner = logView;
  }
  
  @Override
  public SetDescriptor getContext()
  {
    return AbstractCommitLogView.descriptorFor(owner.nodeCacheManager.getController());
  }
  
  @Override
  public RefreshSession openSession(Set paramSet)
  {
    owner.rootsHolder.stop(owner.currentRoot);
    return new LogRootsUpdater(this);
  }
}
