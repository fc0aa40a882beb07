package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the commit of the ref picked in a log window's branches view in its graph, and colours
 * the view's branches like their graph lanes.
 */
final class BranchesViewCallback extends RefColorProvider {

    @NotNull
    private final LogView3 owner;

    BranchesViewCallback(@NotNull LogView3 owner, @NotNull GraphController graph) {
        super(owner, graph);
        this.owner = owner;
    }

    void branchSelected(@Nullable BranchSnapshot selection) {
        if (selection == null) {
            return;
        }
        List commits = selection.getCommits();
        if (!commits.isEmpty() && commits.get(0) instanceof CommitId) {
            owner.reveal(new Revelation((CommitId) commits.get(0), null, RevelationMode.SET));
        }
    }

    /** The repository the log shows, null while it is not loaded. */
    @Nullable
    RootedRepository getRoot() {
        return owner.getRoot();
    }

    @NotNull
    GraphController getGraph() {
        return graph;
    }
}
