package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * After the scan, the entries found go to commitChanges marked as coming from a revision.
 */
class ConfirmedCommitCallback extends FileSystemScanTask {
  final RepositoryGraph graph;
  final CommitAction commitAction;

  ConfirmedCommitCallback(CommitAction commitAction, ScanConfiguration settings, DataSource source, RepositoryGraph graph) {
    // Java requires the super call first; the fields are set right after it.
    super(settings, source);
    this.commitAction = commitAction;
    this.graph = graph;
  }

  @Override
  protected void scanChanges(@NotNull CommitEntryList entries) {
    this.commitAction.commitChanges(entries, this.graph, true);
  }
}
