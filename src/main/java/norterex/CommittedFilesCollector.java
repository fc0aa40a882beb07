package norterex;

import java.util.Set;

/**
 * Collects paths whose status is missing (by source path) or untracked (by path) into the given
 * set.
 */
class CommittedFilesCollector implements LogEventListener {

  CommittedFilesCollector(CommitOperation owner, Set committedFiles) {
    this.owner = owner;
    this.collected = committedFiles;
  }

  @Override
  public void onLogRequest(final LogRequestEvent event) {
    final FileStatus status = event.getStatus().getType();
    if (status == FileStatus.MISSING) {
      collected.add(event.getSourcePath());
    } else if (status == FileStatus.UNTRACKED) {
      collected.add(event.getPath());
    }
  }

  @Override
  public void onBranchLoad(final BranchLoadEvent event) {
  }

  private final Set collected;
  private final CommitOperation owner;
}
