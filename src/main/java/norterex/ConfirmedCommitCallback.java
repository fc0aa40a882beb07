package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * After the scan, the entries found go to commitChanges marked as coming from a revision.
 */
class ConfirmedCommitCallback extends FileSystemScanTask {
  final RepositoryGraph graph;
  final CommitAction commitAction;

  ConfirmedCommitCallback(CommitAction commitAction, ScanSettings settings, DataSource source, RepositoryGraph graph) {
    this.commitAction = commitAction;
    this.graph = graph;
    // The fields are set before the super call, so they exist before super runs.
    super(settings, source);
  }

  @Override
  protected void scanChanges(@NotNull CommitEntryList entries) {
    this.commitAction.commitChanges(entries, this.graph, true);
  }
}
