package norterex;

/**
 * Runs when resetting a repository in merging state is confirmed: the working directory is updated
 * cleanly to its current revision, which drops the merge.
 */
class MergeResetCallback extends Task {
    final DiscardHandler owner;
    final RepositoryGraph graph;

    MergeResetCallback(DiscardHandler owner, RepositoryGraph graph) {
        this.owner = owner;
        this.graph = graph;
    }

    @Override
    protected void run() {
        owner.options.getHost().schedule(new CleanUpdateOperation(graph));
    }
}
