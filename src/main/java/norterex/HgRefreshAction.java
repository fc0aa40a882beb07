/*
 * Refreshes repositories by marking each local repository of the selected graphs as changed on the
 * scheduler, with an empty set of paths. The action applies when the node has at least one
 * repository. Its host and dialog parent come from the same context, through Environment.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * Refreshes the selected repositories of a Mercurial project window.
 */
final class HgRefreshAction extends ContextAction {
    @NotNull
    private final RefreshScheduler scheduler;

    HgRefreshAction(@NotNull ActionContext context, @NotNull RefreshScheduler scheduler) {
        // Environment is built from the very context the action serves, so its host is the
        // context's executor.
        super(context, new Environment(context));
        this.scheduler = scheduler;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        return !((ActionContext) node).getRepositories().isEmpty();
    }

    @Override
    protected void perform(@NotNull Object node) {
        // Graphs whose getRepository returns null are skipped, so they are not marked.
        for (RepositoryGraph graph : ((ActionContext) node).getRepositories()) {
            final LocalRepository repository = graph.getRepository();
            if (repository != null) {
                // The empty set names no particular paths; the whole repository is marked changed.
                scheduler.markChanged(repository, Collections.emptySet());
            }
        }
    }

    /** The context's own host and dialog parent. */
    private static final class Environment implements ActionEnvironment {
        @NotNull
        private final ActionContext context;

        Environment(@NotNull ActionContext context) {
            this.context = context;
        }

        @Override
        public OperationHost getHost() {
            return context.getExecutor();
        }

        @Override
        public DialogParent getDialogParent() {
            return context.getDialogParent();
        }
    }
}
