package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The models whose state a repository tab shows: changes, file tree, branches and stashes, with
 * the git-flow settings that group the branches.
 */
public final class StateSource {

    private final ChangesModel changes;
    private final FileTreeModel tree;
    private final BranchesModel branches;
    private final StashesModel stashes;
    private final FlowConfig flow;

    public StateSource(@NotNull ChangesModel changes, @NotNull FileTreeModel tree, @NotNull BranchesModel branches, @NotNull StashesModel stashes,
                       @NotNull FlowConfig flow) {
        this.changes = changes;
        this.tree = tree;
        this.branches = branches;
        this.stashes = stashes;
        this.flow = flow;
    }

    @NotNull
    public ChangesModel getChanges() {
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
}
