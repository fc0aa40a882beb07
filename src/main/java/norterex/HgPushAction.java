package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the outgoing changesets of the selected repository to its default path ("hg push").
 */
final class HgPushAction extends ContextAction {
    @NotNull
    private final ActionOptions options;

    HgPushAction(@NotNull HgContext hgContext, @NotNull ActionContext context, @NotNull ActionOptions options,
                 @NotNull UiContext ui) {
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
        return !((ActionContext) node).isRunning();
    }

    @Override
    protected void perform(@NotNull Object node) {
        final RepositoryGraph graph = Assertions.notNull(((ActionContext) node).getGraph());
        if (OperationApplicability.isExcluded(graph, options)) {
            return;
        }
        options.getHost().schedule(new RepositorySetOperation(graph) {
            @Override
            protected void process(@NotNull DataSource dataSource, @NotNull RepositorySession session, @NotNull Output output,
                                   @NotNull ChangeListener5 changeListener, @NotNull CommitOptions2 commitOptions,
                                   @NotNull ProgressMonitor monitor) throws GitException2 {
                session.getRemoteOperations().push(HgPullAction.DEFAULT_PATH, false, null, null, output.getMode(),
                                                   commitOptions, monitor);
            }
        }, new TaskName("Push"));
    }
}
