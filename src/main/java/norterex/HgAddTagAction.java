/*
 * Tags the head commit of the selected repository graph. The action applies to any context that
 * has a graph and is enabled only when that graph has a head commit. When performed, it schedules
 * an AddTagFactory on the options' operation host, provided operations on the graph are allowed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Adds a tag to the working copy's parent revision of the selected repository.
 */
final class HgAddTagAction extends ContextAction {
    @NotNull
    private final ActionOptions options;

    HgAddTagAction(@NotNull ActionContext context, @NotNull ActionOptions options) {
        super(context, options);
        this.options = options;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        return ((ActionContext) node).getGraph() != null;
    }

    @Override
    protected boolean isEnabled(@NotNull Object node) {
        final RepositoryGraph graph = ((ActionContext) node).getGraph();
        // perform relies on this check having found both the graph and its head commit.
        return graph != null && graph.getHeadCommit() != null;
    }

    @Override
    protected void perform(@NotNull Object node) {
        final RepositoryGraph graph = Assertions.notNull(((ActionContext) node).getGraph());
        // The head is read before scheduling, so the factory gets the revision that was current
        // when the action ran.
        final CommitId head = Assertions.notNull(graph.getHeadCommit());
        // Nothing is scheduled when the repository refuses operations.
        if (ActionControllerBase.isAllowed(graph, options.getDialogParent())) {
            final OperationHost host = options.getOperationHost();
            host.schedule(new AddTagFactory(graph, "Add tag to working copy parent", options, host, head));
        }
    }
}
