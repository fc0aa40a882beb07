/*
 * Receives refreshes of one repository path or several, each with a change kind and an ignored-hit
 * flag.
 */
package norterex;

import java.util.Collection;

public interface PathRefreshListener extends OperationChangeListener {
  void refreshPath(RepoPath path, ChangeKind changeKind, boolean ignoredHit);
  void refreshPaths(Collection<RepoPath> paths, ChangeKind changeKind, boolean ignoredHit);
}
