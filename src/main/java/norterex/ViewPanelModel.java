package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Preferences model whose view factories all use the panel's view settings and the owner's current
 * project.
 */
final class ViewPanelModel extends RefreshCommand2 implements PreferencesModel {
    ViewPanelModel( RepositoryTab owner,
                    ExecContext service,
                    @NotNull RepoSettings cancellationSource,
                    RefreshListener3 fileContentsCache,
                    TaskQueue dispatch,
                    @NotNull ViewSettings model,
                    ModelRegistry registry,
                    RefreshControllerManager requestHandlerRegistry,
                    OperationListener2 listeners ) {
        super(service, cancellationSource, fileContentsCache, dispatch,
              registry, requestHandlerRegistry, listeners);
        this.owner = owner;
        this.model = model;
    }

    /**
     * Plain view state, never treated as a detail row.
     */
    protected ClientEnvironmentFactory createViewState(Command2 fileSystemState) {
        return new ViewEnvironmentFactory(model, false, owner.repoView.getClientEnvironmentFactory());
    }

    @Override
    protected ClientEnvironmentFactory prepareInput(Command content) {
        // Only DetailRowContent rows get a detail environment; every other content type gets the
        // plain one.
        return new ViewEnvironmentFactory(model, content instanceof DetailRowContent,
                                           owner.repoView.getClientEnvironmentFactory());
    }

    @Override
    protected Object prepareArgument(Command2 state) {
        // Routed through createViewState so a subclass override applies to both paths.
        return createViewState(state);
    }

    @NotNull
    private final ViewSettings model;
    final RepositoryTab owner;
}
