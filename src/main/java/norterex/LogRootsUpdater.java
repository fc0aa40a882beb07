/*
 * Finishes a refresh session for the log window's current root by finding that root's path in the
 * graph and resuming the roots holder with the path's node.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

class LogRootsUpdater
  implements RefreshSession
{
  final LogRootsSource factory;
  
  LogRootsUpdater(LogRootsSource logRootsSource)
  {
    factory = logRootsSource;
  }
  
  @Override
  public boolean isFileMonitored()
  {
    // The session counts as monitored only while the roots holder reports the current root as
    // idle.
    return factory.owner.rootsHolder.isIdle(Collections.singleton(factory.owner.currentRoot));
  }
  
  @Override
  public void finish(CommentGraph paramCommentGraph, @Nullable RefreshOperation paramCommitId)
    throws OperationFailedException
  {
    Path rootPath = factory.owner.currentRoot.getPath();
    for (Path path : (Set<Path>)paramCommentGraph.getPaths()) {
      if (path.equals(rootPath))
      {
        // Only a resume that reports a change reloads the commits, refreshes the path and resets
        // the filter; if the root path is absent, nothing is resumed.
        if (factory.owner.rootsHolder.resume(factory.owner.currentRoot, paramCommentGraph.getNode(path)).isChanged())
        {
          factory.owner.nodeCacheManager.loadCommitsAndDispose(GraphUpdateMode.DEFAULT, (ItemRef) paramCommitId, null);
          factory.owner.rootsHolder.refreshPaths(Collections.singletonList(path));
          FilterOperation.reset();
        }
        break;
      }
    }
  }
}
