/*
 * Runs tasks and steps through the inherited scheduling of the refreshing operation host. Each
 * command's client environment is a ViewEnvironmentFactory built from the view settings and the
 * owning tab's repo view factory. Arguments prepared by prepareArgument always get the flag false,
 * while prepareInput sets it only for detail row commands. runTask passes its callback as a
 * scheduled command, and enqueue wraps a step in a hidden, unnamed operation.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ViewPanelModel extends RefreshingOperationHost implements PreferencesModel, FileTree {
    ViewPanelModel( RepositoryTab owner,
                    ExecContext service,
                    @NotNull RepoSettings cancellationSource,
                    RefreshBatchListener fileContentsCache,
                    TaskQueue dispatch,
                    @NotNull ViewSettings model,
                    ModelRegistry registry,
                    RefreshControllerManager requestHandlerRegistry,
                    RepositoryUseListener listeners ) {
        super(service, cancellationSource, fileContentsCache, dispatch,
              registry, requestHandlerRegistry, listeners);
        this.owner = owner;
        this.model = model;
    }

    protected ClientEnvironmentFactory createViewState(ArgumentCommand fileSystemState) {
        // The environment is built from the current repo view factory on each call, with the
        // detail flag false.
        return new ViewEnvironmentFactory(model, false, owner.repoView.getClientEnvironmentFactory());
    }

    @Override
    protected ClientEnvironmentFactory prepareInput(Command content) {
        // The second argument is true only when the command is a DetailRowContent.
        return new ViewEnvironmentFactory(model, content instanceof DetailRowContent,
                                           owner.repoView.getClientEnvironmentFactory());
    }

    /**
     * The work runs like a command, with the client environments this model prepares for commands.
     */
    @Override
    public void runTask(@NotNull ExecuteCallback callback) {
        scheduleCommand(callback::run);
    }

    /**
     * The step runs as an unnamed operation on no repository in particular.
     */
    @Override
    public void enqueue(@NotNull Step step) {
        // The operation reports no repository names and runs under a hidden task with an empty
        // name.
        schedule(new Operation() {
            @NotNull
            @Override
            public java.util.Set getRepositoryNames() {
                return java.util.Collections.emptySet();
            }

            @Override
            public Result execute(@NotNull Object provider, @NotNull Output output, @NotNull OperationChangeListener listener,
                                  @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
                // The provider is cast to ClientEnvironmentFactory, the type prepareArgument
                // produces. The output's mode is passed along with the output itself.
                return step.run((ClientEnvironmentFactory) provider, output, output.getMode(), monitor);
            }
        }, new TaskName("").setHidden(true));
    }

    @Override
    protected Object prepareArgument(ArgumentCommand state) {
        // Argument commands get the same environment as createViewState, so their detail flag is
        // always false.
        return createViewState(state);
    }

    @NotNull
    private final ViewSettings model;
    final RepositoryTab owner;
}
