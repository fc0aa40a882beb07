package norterex;

/**
 * Builds a fresh HgTreeModel for every request; the context arguments are not used. createRoot
 * returns such a model as the root.
 */
class TreeModelFactory extends RefreshCommand2 {
    final AppContext appContext;
    final RepositoryPanel owner;

    TreeModelFactory(RepositoryPanel panel, OutputLog outputLog, StatusProvider statusProvider,
            RefreshListener3 listener, TaskQueue queue, ModelRegistry registry, RefreshControllerManager loader,
            RefreshOptions options, AppContext context) {
        owner = panel;
        appContext = context;
        super(outputLog, statusProvider, listener, queue, registry, loader, options);
    }

    protected TreeModel createTreeModel(TreeContext context) {
        return new HgTreeModel(appContext, owner.getIconCache());
    }

    @Override
    protected TreeModel createModel(ViewContext context) {
        return new HgTreeModel(appContext, owner.getIconCache());
    }

    @Override
    protected Object createRoot(TreeContext context) {
        return createTreeModel(context);
    }
}
