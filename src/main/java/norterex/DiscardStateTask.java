package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Discards the changes below a node of the revision state without a dialog. A repository in
 * merging, unshelving, rebasing or cherry-picking state is first offered a reset instead.
 */
class DiscardStateTask extends AbstractOperation2 {
    final DiscardHandler owner;
    final StateFilter filter;
    final GraphNode2 node;
    final GraphNode2 target;

    DiscardStateTask(DiscardHandler owner, StateFilter filter, GraphNode2 node, GraphNode2 target) {
        this.owner = owner;
        this.filter = filter;
        this.node = node;
        this.target = target;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull CommitOptions2 ctx, @NotNull ProgressMonitor progress) {
        final RepositoryGraph graph = (RepositoryGraph) node.getRepository();
        // The state questions show dialogs, so they run afterwards on the result side.
        return parent -> {
            if (owner.confirmMergeReset(graph) || owner.resetMergeState(graph) || owner.confirmRebaseReset(graph)
                || owner.confirmCherryPickReset(graph)) {
                return;
            }
            owner.submitTask(new DiscardTask(Collections.singletonList(target)));
        };
    }
}
