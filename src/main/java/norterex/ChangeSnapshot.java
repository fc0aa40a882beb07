/*
 * Holds the outcome of a scan: whether the index and the commits changed, plus a set of path
 * changes.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChangeSnapshot {

  private final boolean indexChanged;
  private final boolean commitsChanged;
  private final Set changes;

  public ChangeSnapshot(boolean indexChanged, boolean commitsChanged, Set changes) {
    this.indexChanged = indexChanged;
    this.commitsChanged = commitsChanged;
    this.changes = changes;
  }

  public boolean isIndexChanged() {
    return indexChanged;
  }

  public boolean isCommitsChanged() {
    return commitsChanged;
  }

  /** Whether the scan found any change. */
  public boolean isChanged() {
    return indexChanged || commitsChanged || !changes.isEmpty();
  }

  @NotNull
  public Set<PathChange> getChangesFor(boolean wt, boolean commits) {
    // Example: getChangesFor(true, false) with indexChanged set returns the changes plus a ROOT
    // entry of kind ALL. When no flag matches, a read-only view of the set is returned.
    if (wt && indexChanged || commits && commitsChanged) {
      // force the refresh of everything
      return CollectionUtils.union(new Collection[]{changes,
                   Collections.singleton(new PathChange(RepoPath.ROOT, ChangeKind.ALL))});
    }

    return Collections.unmodifiableSet(changes);
  }
}
