package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The models whose state a repository tab shows: changes, file tree, branches and stashes, with
 * the git-flow settings that group the branches. As the branch tree's decorator it adds no
 * entries of its own, and it hands the branches view the branch snapshot a repository's model
 * entry holds.
 */
public final class StateSource extends RefDecoratorBase implements RepoProvider {

    private final ChangesStateModel changes;
    private final FileTreeModel tree;
    private final BranchesModel branches;
    private final StashesModel stashes;
    private final FlowConfig flow;

    public StateSource(@NotNull ChangesStateModel changes, @NotNull FileTreeModel tree, @NotNull BranchesModel branches, @NotNull StashesModel stashes,
                       @NotNull FlowConfig flow) {
        this.changes = changes;
        this.tree = tree;
        this.branches = branches;
        this.stashes = stashes;
        this.flow = flow;
    }

    @NotNull
    public ChangesStateModel getChanges() {
        return changes;
    }

    @NotNull
    public FileTreeModel getTree() {
        return tree;
    }

    @NotNull
    public BranchesModel getBranches() {
        return branches;
    }

    @NotNull
    public StashesModel getStashes() {
        return stashes;
    }

    @NotNull
    public FlowConfig getFlow() {
        return flow;
    }

    /** Hands over the snapshot the node's model entry is waiting to show, if there is one. */
    @Override
    public void loadSnapshot(@NotNull ModelNode node, @NotNull java.util.function.Consumer<BranchSnapshot> listener) {
        final ModelEntry entry = ModelEntry.find(node);
        final BranchSnapshot pending = entry != null ? entry.getPending() : null;
        if (pending != null) {
            listener.accept(pending);
        }
    }
}
