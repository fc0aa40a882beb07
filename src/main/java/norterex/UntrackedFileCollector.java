/*
 * A status visitor that appends to a caller-owned list while a scan walks the tree. For each entry
 * whose type is UNTRACKED it adds the value of getAuthor(). StashSaveTask then adds those values
 * to the index.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

class UntrackedFileCollector extends StatusVisitor {
  final List untrackedFiles;
  final StashSaveTask owner;

  UntrackedFileCollector(StashSaveTask owner, ProgressMonitor monitor, List untrackedFiles) {
    super(monitor);
    this.owner = owner;
    this.untrackedFiles = untrackedFiles;
  }

  @Override
  public void visit(@NotNull FileStatusEntry entry) {
    if (entry.getType() == FileStatus.UNTRACKED) {
      // Values are appended in walk order, and duplicates are not filtered.
      untrackedFiles.add(entry.getAuthor());
    }
  }
}
