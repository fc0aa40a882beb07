package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Scans the changes below a node of the revision state and offers those the filter accepts in the
 * discard dialog. A repository in merging, unshelving, rebasing or cherry-picking state is first
 * offered a reset instead.
 */
class DiscardStateTask extends FileSystemScanTask {
    final DiscardHandler owner;
    final RepositoryGraphNode node;

    DiscardStateTask(DiscardHandler owner, StateFilter filter, RepositoryGraphNode node, RepositoryGraphNode target) {
        super(filter, target);
        this.owner = owner;
        this.node = node;
    }

    @Override
    protected void scanChanges(@NotNull CommitEntryList entries) {
        final RepositoryGraph graph = (RepositoryGraph) node.getRepository();
        // The state questions show dialogs, so they run on the result side, as the discard dialog.
        if (owner.confirmMergeReset(graph) || owner.resetMergeState(graph) || owner.confirmRebaseReset(graph)
            || owner.confirmCherryPickReset(graph)) {
            return;
        }
        owner.showDiscardDialog(entries);
    }
}
