/*
 * Builds a change set from staged files. Only files whose index status counts as changed are kept,
 * and each entry's working tree is marked unchanged.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class SimpleChangeListBuilder {

////////////////////////////// Operation ////////////////////////////////

  private final List changes;

  public SimpleChangeListBuilder() {
    this.changes = new ArrayList();
  }

  @NotNull
  public ChangeSet build() {
    return ChangeSet.of(changes);
  }

  public void addFile(StagedFile file, RootedRepository repo) {
    DataSourceImpl source = new DataSourceImpl(repo, file.getPath());
    IndexStatus indexStatus = file.getIndexStatus().getStatus();
    if (!IndexStatus.isChanged(indexStatus)) {
      return;
    }

    // When isWorkingTreeModified is true the third state argument is UNCHANGED, otherwise it is
    // null; no move info is given.
    changes.add(new ChangeListEntry(source, indexStatus, WorkingTreeStatusType.UNCHANGED, file.isWorkingTreeModified() ? WorkingTreeStatusType.UNCHANGED : null, null, false));
  }

  public void addFilePair(StagedFile sourceFile, StagedFile targetFile, MoveInfo move, RootedRepository repo) {
    EntryStatus targetStatus = targetFile.getIndexStatus();
    // A pair is skipped only when neither side is changed in the index. The entry takes the
    // target's path and status and is flagged true with its move info.
    if (!IndexStatus.isChanged(targetStatus.getStatus()) && !IndexStatus.isChanged(sourceFile.getIndexStatus().getStatus())) {
      return;
    }

    DataSourceImpl source = new DataSourceImpl(repo, targetFile.getPath());
    changes.add(new ChangeListEntry(source, targetStatus.getStatus(), WorkingTreeStatusType.UNCHANGED, null, move, true));
  }
}
