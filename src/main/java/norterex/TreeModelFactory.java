/*
 * Operation host of a RepositoryPanel whose hooks each build a new HgCommandFactory from the app
 * context and the panel's dialog parent. prepareInput goes through createTreeModel, and none of
 * the three hooks reads its command argument.
 */
package norterex;

class TreeModelFactory extends RefreshingOperationHost {
    final AppContext appContext;
    final RepositoryPanel owner;

    TreeModelFactory(RepositoryPanel panel, OutputLog outputLog, RepoSettings statusProvider,
            RefreshBatchListener listener, TaskQueue queue, ModelRegistry registry, RefreshControllerManager loader,
            RepositoryUseListener options, AppContext context) {
        super(outputLog, statusProvider, listener, queue, registry, loader, options);
        owner = panel;
        appContext = context;
    }

    protected CommandFactory createTreeModel(Command context) {
        // A fresh factory is made on every call, so no two operations share one.
        return new HgCommandFactory(appContext, owner.getIconCache());
    }

    @Override
    protected Object prepareArgument(ArgumentCommand context) {
        return new HgCommandFactory(appContext, owner.getIconCache());
    }

    @Override
    protected Object prepareInput(Command context) {
        return createTreeModel(context);
    }
}
