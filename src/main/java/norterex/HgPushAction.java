package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Pushes the selected repository ("hg push") after asking for the remote and what to push.
 */
final class HgPushAction extends ContextAction {
    @NotNull
    private final ActionOptions options;
    @NotNull
    private final GraphSelection selection;
    @NotNull
    private final PushHost host;
    @NotNull
    private final HgContext hgContext;

    HgPushAction(@NotNull HgContext hgContext, @NotNull GraphSelection context, @NotNull ActionOptions options,
                 @NotNull UiContext ui) {
        super(context, options);
        this.options = options;
        this.selection = context;
        this.hgContext = hgContext;
        this.host = new PushHost(hgContext, options, ui);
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
        // The push dialog for the selected branch, bookmark or revision, or for the current branch,
        // opens once the repository has been reread.
        new PushAction(host, selection, options, hgContext, this, selection.getBrowserState()).register();
    }
}
