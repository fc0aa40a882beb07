package norterex;

/**
 * Runs when resetting a repository in rebasing state is confirmed: the working directory is updated
 * cleanly to its current revision.
 */
class RebaseResetCallback extends Task {
    final DiscardHandler owner;
    final RepositoryGraph graph;

    RebaseResetCallback(DiscardHandler owner, RepositoryGraph graph) {
        this.owner = owner;
        this.graph = graph;
    }

    @Override
    protected void run() {
        owner.options.getHost().schedule(new CleanUpdateOperation(graph));
    }
}
