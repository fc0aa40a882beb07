/*
 * A selection task that starts a sync for a set of repository roots once that set is chosen. It
 * asks the user to confirm the set. On consent it hands an iterator over the set to syncNext, with
 * a new empty target map and the chosen order flags.
 */
package norterex;

import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SyncSetTask extends SelectionTask {
  final boolean pushFirst;
  final boolean pullAfter;
  final SyncAction owner;

  SyncSetTask(SyncAction owner, Set selection, RepoView view, boolean pushFirst, boolean pullAfter) {
    super(selection, view);
    this.owner = owner;
    this.pushFirst = pushFirst;
    this.pullAfter = pullAfter;
  }

  @Override
  protected boolean onSetSelected(@NotNull Set selection) {
    final DialogParent owner = this.owner.view.getRepositoryPaths();

    // A declined confirmation still returns true, the same value as the path that starts the sync.
    if (!AbstractRepoAction.confirmSelection(selection, SyncTexts.getSynchronizeName(), owner)) {
      return true;
    }

    // A fresh map per run keeps targets from an earlier sync out of this one.
    this.owner.syncNext(selection.iterator(), owner, new HashMap<FileNode, SyncTarget>(), pushFirst, pullAfter);
    return true;
  }

}
