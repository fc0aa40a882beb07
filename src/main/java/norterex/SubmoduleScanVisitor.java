/*
 * Watches a full scan of one repository for scanRepoTree. A file message or submodule entry whose
 * status ScanFilters matches sets the shared flag that marks the tree dirty. Each submodule whose
 * working-tree status is modified or unchanged is appended to pending as a ClientConfig, so it is
 * scanned in turn. Directory progress is ignored.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

class SubmoduleScanVisitor implements StatusListener {
  final BooleanFlag flag;
  final RootedRepository repo;
  final List pending;
  final ProgressMonitor monitor;
  final LogModelRefresher refresher;

  SubmoduleScanVisitor(LogModelRefresher refresher, BooleanFlag flag, RootedRepository repo, List pending, ProgressMonitor monitor) {
    this.refresher = refresher;
    this.flag = flag;
    this.repo = repo;
    this.pending = pending;
    this.monitor = monitor;
  }

  @Override
  public void onMessage(@NotNull final StatusMessage message) {
    final StatusFlags status = message.getStatus();
    final EntryStatus submoduleStatus = message.getEntryStatus();

    if (ScanFilters.matches(status.getType(), null) || (submoduleStatus != null && ScanFilters.matchesEntryStatus(submoduleStatus.getStatus()))) {
      flag.set(true);
    }
  }

  @Override
  public void onProgress(@NotNull PathTypePair pair, @NotNull ChangeKind type) {
  }

  @Override
  public void onEntry(@NotNull StatusEntry status) {
    final WorkingTreeStatusType statusType = status.getWorkingTreeStatus();
    final EntryStatus submoduleStatus = status.getIndexStatus();

    if (ScanFilters.matches(null, statusType) || (submoduleStatus != null && ScanFilters.matchesEntryStatus(submoduleStatus.getStatus()))) {
      flag.set(true);
    }

    if (WorkingTreeStatusType.isModifiedOrUnchanged(statusType)) {
      try {
        // The submodule location is resolved from its original path relative to this repository; a
        // failure is rethrown unchecked because onEntry cannot throw OperationFailedException.
        final Path dotGit = repo.toPath(status.getOrigPath());
        pending.add(new ClientConfig(dotGit));
      } catch (OperationFailedException e) {
        throw new WrappedException(e);
      }
    }
  }

  @Override
  public boolean isCancelled() {
    return monitor.isCancelled();
  }
}
