/*
 * Offers a pull for a context node that has a repository graph, enabled only while that node is
 * not running anything. Perform skips repositories the options exclude; otherwise it schedules a
 * repository set operation on the options' host under the task name "Pull", and that operation
 * pulls from DEFAULT_PATH through the session's pull command.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pulls the incoming changesets of the selected repository from its default path ("hg pull").
 */
final class HgPullAction extends ContextAction {
    /** The path Mercurial pulls from when none is given. */
    static final String DEFAULT_PATH = "default";

    @NotNull
    private final ActionOptions options;

    HgPullAction(@NotNull HgContext hgContext, @NotNull ActionContext context, @NotNull ActionOptions options,
                 @NotNull UiContext ui) {
        super(context, options);
        this.options = options;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        // The graph checked here is the one perform relies on, so a node without a graph never
        // reaches perform.
        return ((ActionContext) node).getGraph() != null;
    }

    @Override
    protected boolean isEnabled(@NotNull Object node) {
        return !((ActionContext) node).isRunning();
    }

    @Override
    protected void perform(@NotNull Object node) {
        final RepositoryGraph graph = Assertions.notNull(((ActionContext) node).getGraph());
        // Excluded repositories return before anything is scheduled, so no task named "Pull"
        // appears for them.
        if (OperationApplicability.isExcluded(graph, options)) {
            return;
        }
        options.getHost().schedule(new RepositorySetOperation(graph) {
            @Override
            protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession session, @NotNull Output output,
                                   @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay commitOptions,
                                   @NotNull ProgressMonitor monitor) throws OperationFailedException {
                // The pull runs only when the host runs the scheduled operation, with the output's
                // mode and the operation's progress display and monitor.
                session.getPullCommand().pull(DEFAULT_PATH, false, output.getMode(), commitOptions, monitor);
            }
        }, new TaskName("Pull"));
    }
}
