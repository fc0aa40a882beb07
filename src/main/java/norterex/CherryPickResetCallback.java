package norterex;

/**
 * Runs when resetting a repository in cherry-picking state is confirmed: the cherry-pick is aborted
 * and the working directory updated cleanly.
 */
class CherryPickResetCallback extends Task {
    final DiscardHandler owner;
    final RepositoryGraph graph;

    CherryPickResetCallback(DiscardHandler owner, RepositoryGraph graph) {
        this.owner = owner;
        this.graph = graph;
    }

    @Override
    protected void run() {
        owner.options.getHost().schedule(new CherryPickAbortCommand(graph));
    }
}
