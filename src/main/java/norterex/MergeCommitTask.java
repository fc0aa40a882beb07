package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scans the whole repository while it is merging and offers the changes found for the merge
 * commit.
 */
final class MergeCommitTask extends FileSystemScanTask {
    @NotNull
    private final CommitAction commitAction;
    @NotNull
    private final RepositoryGraph graph;

    MergeCommitTask(@NotNull CommitAction commitAction, @NotNull ScanConfiguration settings, @NotNull DataSource source,
                    @NotNull RepositoryGraph graph) {
        super(settings, source);
        this.commitAction = commitAction;
        this.graph = graph;
    }

    @Override
    protected void scanChanges(@NotNull CommitEntryList entries) {
        commitAction.commitSelected(graph, entries);
    }
}
