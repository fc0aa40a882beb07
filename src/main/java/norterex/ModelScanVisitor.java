/*
 * Turns scan callbacks into tracker entries for scanModel: file messages become FILE-mode
 * WorkingTreeEntry objects, progress callbacks become DirectoryEntry objects and status entries
 * become SUBMODULE-mode entries, all added to the shared ProgressTracker. When the set is
 * non-null, each reported path is also added to it. Cancellation is read from the monitor.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class ModelScanVisitor implements StatusListener {
  /**
   * scanModel passes null here on root-recursive scans, so the three callbacks skip recording.
   */
  final Set changedRepos;
  final FileTreeRoot root;
  final ProgressTracker progress;
  final ProgressMonitor monitor;
  final LogModelRefresher refresher;

  ModelScanVisitor(LogModelRefresher refresher, Set changedRepos, FileTreeRoot root, ProgressTracker progress, ProgressMonitor monitor) {
    this.refresher = refresher;
    this.changedRepos = changedRepos;
    this.root = root;
    this.progress = progress;
    this.monitor = monitor;
  }

  @Override
  public void onMessage(@NotNull final StatusMessage message) {
    final RepoPath path = message.getPath();
    if (changedRepos != null) {
      changedRepos.add(path);
    }

    final StatusFlags status = message.getStatus();
    final EntryStatus submoduleStatus = message.getEntryStatus();

    final RepoPath origPath = message.getOrigPath();

    final LfsLockState lockState = message.getLockState();

    final WorkingTreeEntry entry = WorkingTreeEntry.create(path, origPath, root, FileModeInfo.FILE, status, submoduleStatus, null,
        lockState, null, message.exists(),
        message.getSize(), message.getLastModified()
    );
    progress.addEntry(entry);
  }

  @Override
  public void onProgress(@NotNull PathTypePair pair, @NotNull ChangeKind type) {
    if (changedRepos != null) {
      changedRepos.add(pair.second());
    }

    // pair.second() is used as the directory path, the same path recorded above.
    final DirectoryEntry entry = DirectoryEntry.create(pair.second(), pair.first(), root, pair, DirectoryInfo.of(type));
    progress.addDirectory(entry);
  }

  @Override
  public void onEntry(@NotNull StatusEntry status) {
    final RepoPath path = status.getPath();
    if (changedRepos != null) {
      changedRepos.add(path);
    }
    final WorkingTreeStatusType statusType = status.getWorkingTreeStatus();
    final EntryStatus submoduleStatus = status.getIndexStatus();
    final RepoPath origPath = status.getOrigPath();

    // Submodule entries carry no file flags or lock, are reported as existing, and have zero size
    // and timestamp.
    final WorkingTreeEntry entry = WorkingTreeEntry.create(path, origPath, root, FileModeInfo.SUBMODULE, null, submoduleStatus, statusType,
        LfsLockState.NONE, null, true, 0L, 0L);
    progress.addEntry(entry);
  }

  @Override
  public boolean isCancelled() {
    return monitor.isCancelled();
  }
}
