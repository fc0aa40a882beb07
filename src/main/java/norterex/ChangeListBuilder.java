/*
 * Accumulates change-list entries for working-tree files, status entries and move pairs, and drops
 * any the change filter rejects; build then turns the list into a change set. Each add method
 * reads the index status, treating a missing index entry as a null status, and passes it to the
 * filter along with a working-tree state.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class ChangeListBuilder {

////////////////////////////// Operation ////////////////////////////////

  private final List changes;
  private final ChangeFilter filter;

  public ChangeListBuilder(@NotNull ChangeFilter filter) {
    this.changes = new ArrayList();
    this.filter = filter;
  }

  public void addFile(WorkingTreeFile file, RootedRepository repo) {
    EntryStatus entryStatus = file.getIndexStatus();
    IndexStatus indexStatus = (entryStatus != null) ? entryStatus.getStatus() : null;
    WorkingTreeStatusType workingTreeStatus = file.getWorkingTreeStatus().getType();
    // Working-tree files pass their status in the filter's second slot and the entry's third
    // argument, while addEntry uses the third slot and fourth argument, so the two kinds stay
    // distinguishable.
    if (!filter.accepts(indexStatus, workingTreeStatus, null)) {
      return;
    }

    DataSourceImpl source = new DataSourceImpl(repo, file.getPath());
    ChangeListEntry entry = new ChangeListEntry(source, indexStatus, workingTreeStatus, null, null, false);
    changes.add(entry);
  }

  public void addEntry(StatusEntry statusEntry, RootedRepository repo) {
    EntryStatus entryStatus = statusEntry.getIndexStatus();
    IndexStatus indexStatus = (entryStatus != null) ? entryStatus.getStatus() : null;
    WorkingTreeStatusType workingTreeState = statusEntry.getWorkingTreeStatus();
    if (!filter.accepts(indexStatus, null, workingTreeState)) {
      return;
    }

    DataSourceImpl source = new DataSourceImpl(repo, statusEntry.getPath());
    ChangeListEntry entry = new ChangeListEntry(source, indexStatus, null, workingTreeState, null, false);
    changes.add(entry);
  }

  public void addFilePair(WorkingTreeFile sourceFile, WorkingTreeFile targetFile, MoveInfo move, RootedRepository repo) {
    EntryStatus targetEntryStatus = targetFile.getIndexStatus();
    IndexStatus targetStatus = (targetEntryStatus != null) ? targetEntryStatus.getStatus() : null;
    WorkingTreeStatusType targetWorkingTree = targetFile.getWorkingTreeStatus().getType();
    EntryStatus sourceEntryStatus = sourceFile.getIndexStatus();
    IndexStatus sourceStatus = (sourceEntryStatus != null) ? sourceEntryStatus.getStatus() : null;
    WorkingTreeStatusType sourceWorkingTree = sourceFile.getWorkingTreeStatus().getType();
    // A pair is dropped only when both the target and the source side are rejected; if either
    // passes, the pair is kept.
    if (!filter.accepts(targetStatus, targetWorkingTree, null)
     && !filter.accepts(sourceStatus, sourceWorkingTree, null)) {
      return;
    }

    // The entry is keyed by the target path; the source file only takes part in the filter check.
    DataSourceImpl source = new DataSourceImpl(repo, targetFile.getPath());
    // This is false only when a move exists, the target is ADDED in the index and the filter is
    // strict; for example, a move with an ADDED target gives false under a strict filter and true
    // under a non-strict one.
    boolean moveStatus = (move == null || targetStatus != IndexStatus.ADDED || !filter.isStrict());
    ChangeListEntry entry = new ChangeListEntry(source, targetStatus, targetWorkingTree, null, move, moveStatus);
    changes.add(entry);
  }

  public ChangeSet build() {
    return ChangeSet.of(changes);
  }
}
