/*
 * Builds the Mercurial window's command table: the constructor binds the action context to the
 * main registry, registers the views and the shared core and extra actions, then maps each command
 * id to its Mercurial handler in the base registry, and gives a few ids a second handler through
 * registerSecondary. Most handlers are built from the same action context, action options and ui
 * context, and two of them share one commit source factory. All of the registration shown runs
 * inside the constructor. After that the class only hands out the action context and builds menus
 * over the base registry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class HgActionRegistry extends RepositoryActionRegistrar {
    /** The window's action context, whose actions are those of the main registry (its lookups climb to the base one). */
    @NotNull
    private final HgActionContext actionContext;

    public HgActionRegistry(@NotNull HgActionContext actionContext, @NotNull ExecutionContext executionContext, @NotNull RefreshScheduler refreshScheduler, @NotNull AppContext repositoryServices, @NotNull StatusActions statusActions, @NotNull RepositoryManager repositoryManager, @NotNull LogOpener logOpener, @NotNull ActionOptions actionOptions, @NotNull FilterActions filterActions, @NotNull DialogParent dialogParent, @NotNull OutputLog outputCleaner, @NotNull HgContext hgContext, @NotNull ChangeActionDispatcher changeDispatcher, @NotNull LayoutActions windowActions, @NotNull AbstractComparePreview compactSettings, @NotNull ActionBase actionBase, @NotNull HgOutgoingCommitsView commitListView, @NotNull ViewOptions viewOptions, @NotNull TaskQueue taskQueue, @NotNull ToolMenuPopulator toolMenus, @NotNull RefGraph refGraph) {
        super(executionContext);
        this.actionContext = actionContext;
        // Binding must come before any registration so the context can answer lookups from the
        // main registry, which the superclass sets up in super(executionContext).
        actionContext.bind(this.mainRegistry);
        // One factory, fed with the view options that hgContext.getRemotePaths returns, is shared
        // by the squash action and the commit message edit dialog registered at the end.
        CommitSourceFactory sources = new CommitSourceFactory(hgContext, hgContext.getRemotePaths());
        // The repository manager must also be a ProjectView; if it is not, this cast throws
        // ClassCastException and the registry is never built.
        this.registerViews(actionContext.getRepositoryModel(), dialogParent, filterActions, statusActions, (ProjectView) repositoryManager, compactSettings, repositoryServices.getRemoteTasks(), actionBase, viewOptions, taskQueue, repositoryServices.getMenus().getMenuFactory().getProjectNameResolver(), toolMenus);
        // Core and extra actions go into the base registry, so the Mercurial-specific
        // registrations below can sit next to them under their own command ids.
        this.registerCoreActions(this.baseRegistry, executionContext, repositoryServices.getRemoteTasks(), dialogParent);
        this.registerExtraActions(this.baseRegistry, executionContext, repositoryServices.getRemoteTasks(), actionOptions.getPrompts(), dialogParent);
        RepositoryContext repositoryContext = repositoryManager.getRepositoryContext();
        // hgContext.getLog returns the remote config's view state, which both the remove action
        // and the compact-changes filter below read.
        Preferences prefs = hgContext.getLog();
        // The ui context comes from freshly created table settings of the remote config and is
        // passed to most handlers built below.
        UiContext ui = repositoryContext.getRemoteConfig().createTableSettings().getUiContext();
        this.registerBase(CommandIds.fetch, new HgPullAction(hgContext, actionContext, actionOptions, ui));
        this.registerBase(CommandIds.push, new HgPushAction(hgContext, actionContext, actionOptions, ui));
        this.registerBase(CommandIds.add, new AddActionController(actionContext, ui, actionOptions));
        this.registerBase(CommandIds.commit, new CommitAction(hgContext, actionContext, ui, actionOptions, changeDispatcher, hgContext, repositoryManager, repositoryContext.getRemoteConfig().getPrompts()));
        this.registerBase(CommandIds.delete, new WorkingCopyUpdateHandler(actionContext, actionOptions, repositoryServices.getRepositoryActions()));
        this.registerBase(CommandIds.discard, new DiscardHandler(actionContext, ui, actionOptions));
        this.registerBase(CommandIds.squashCommits, new SquashAction(actionContext, actionOptions, commitListView, sources, ui, repositoryServices.getSettings()));
        this.registerBase(CommandIds.remove, new HgRemoveAction(actionContext, prefs, ui, actionOptions));
        this.registerBase(CommandIds.rename, new HgRenameAction(actionContext, ui, actionOptions));
        this.registerBase(CommandIds.resolve, new HgResolveAction(actionContext, ui, actionOptions));
        this.registerBase(CommandIds.stashApply, new UnshelveAction(actionContext, actionOptions));
        this.registerBase(CommandIds.stashDrop, new DropShelveAction(actionContext.getSelectionTarget(), actionOptions));
        this.registerBase(CommandIds.stashSave, new StashSaveAction(actionContext, actionOptions));
        this.registerBase(CommandIds.branchAdd, new AddBranchAction(actionContext, actionOptions));
        this.registerBase(CommandIds.branchAddTag, new HgAddTagAction(actionContext, actionOptions));
        this.registerBase(CommandIds.checkout, new UpdateToCommitAction(actionContext.getSelectionTarget(), hgContext, ui, actionOptions));
        this.registerBase(CommandIds.cherryPick, new HgCherryPickAction(actionContext, hgContext, hgContext, ui, actionOptions));
        this.registerBase(CommandIds.branchClose, new HgCloseBranchAction(actionContext, actionOptions, false));
        this.registerBase(CommandIds.branchDelete, new DeleteTagAction(hgContext, actionContext, actionOptions));
        this.registerBase(CommandIds.merge, new MergeAction(actionContext, hgContext, hgContext, ui, actionOptions));
        // The same RebaseAction class serves both directions; the boolean picks rebasing the head
        // onto the selection (true) or the selection onto the head (false).
        this.registerBase(CommandIds.rebaseHeadTo, new RebaseAction(true, actionContext, hgContext, ui, actionOptions));
        this.registerBase(CommandIds.rebaseToHead, new RebaseAction(false, actionContext, hgContext, ui, actionOptions));
        this.registerBase(CommandIds.revert, new RevertAction(actionContext, hgContext, hgContext, ui, actionOptions));
        this.registerBase(CommandIds.bp, new ForgetFilesController(actionContext, repositoryServices.getCommitContext(), actionOptions));
        this.registerBase(CommandIds.showChanges, new CompareSelectionHandler(actionContext, changeDispatcher, actionOptions));
        this.registerBase(CommandIds.log, LogAction.create(actionContext, logOpener, actionOptions));
        this.registerBase(CommandIds.logRepository, LogView.create(actionContext, logOpener, actionOptions));
        this.registerBase(CommandIds.conflictSolver, new MergeConflictHandler(actionContext, hgContext.createLogModel(), actionOptions));
        this.registerBase(CommandIds.open, new RebaseSelectionAction(actionContext, hgContext.getCommitLog(), actionOptions));
        this.registerBase(CommandIds.repositoryClone, new PathUpdateTask(repositoryManager.getCurrentRepository(), actionContext, repositoryServices.getRepoFactory()));
        this.registerBase(CommandIds.repositoryAdd, new RefreshTask(repositoryManager, actionContext, repositoryServices.getRefreshDispatcher()));
        this.registerBase(CommandIds.clearOutput, outputCleaner.getClearOutputAction());
        // The two copy ids get the enabling and the disabling variant of the same
        // ToggleFileAction.
        this.registerBase(CommandIds.copyCommitMessage, ToggleFileAction.enabling(actionContext, actionOptions));
        this.registerBase(CommandIds.copyCommitId, ToggleFileAction.disabling(actionContext, actionOptions));
        MenuFactory menuFactory = repositoryServices.getMenus().getMenuFactory();
        // The toolbar settings task is handed this object's base registry itself, together with
        // the settings key "settings.toolbar.hg" and the repository store and settings store.
        this.registerBase(CommandIds.configureToolbar, new ToolbarSettingsTask(repositoryContext.getRepositoryStore().getSettings(), "settings.toolbar.hg", this.getBaseRegistry(), menuFactory.getContext(), ui, repositoryContext.getSettingsStore(), dialogParent));
        this.registerBase(CommandIds.filterFiles, filterActions.getFilterAction());
        this.registerBase(CommandIds.viewUnchanged, new HideUnchangedFilter(actionContext, filterActions));
        this.registerBase(CommandIds.selectDirectory, new SelectDirectoryAction(actionContext, filterActions));
        // The compact-changes filter is not added through registerBase: the compare preview binds
        // it under the key "hg.compactChanges" to the view-state preferences and the base
        // registry.
        compactSettings.bindFilter("hg.compactChanges", prefs, this.baseRegistry, executionContext);
        this.registerBase(CommandIds.refresh, new HgRefreshAction(actionContext, refreshScheduler));
        this.registerBase(CommandIds.windowLayoutSetMain, windowActions.layoutAction("main"));
        this.registerBase(CommandIds.windowLayoutSetReview, windowActions.layoutAction("review"));
        // EXTRA_ONE is registered only when OptionalCommandIds.ENABLED is true, while EXTRA_TWO
        // and EXTRA_THREE below are registered in every case.
        if (OptionalCommandIds.ENABLED) {
            this.registerBase(OptionalCommandIds.EXTRA_ONE, repositoryManager.getExtraAction());
        }

        this.registerBase(OptionalCommandIds.EXTRA_TWO, repositoryManager.getSecondaryAction());
        this.registerBase(OptionalCommandIds.EXTRA_THREE, repositoryManager.getTertiaryAction());
        this.registerBase(CommandIds.windowMaximizeRestore, windowActions.maximizeRestoreAction());
        this.registerBase(CommandIds.windowHideView, windowActions.hideViewAction());
        this.registerBase(CommandIds.windowBranches, windowActions.viewAction("branches"));
        this.registerBase(CommandIds.windowChanges, windowActions.viewAction("changes"));
        this.registerBase(CommandIds.windowDirectories, windowActions.viewAction("directories"));
        this.registerBase(CommandIds.windowFiles, windowActions.viewAction("files"));
        this.registerBase(CommandIds.windowOutput, windowActions.viewAction("output"));
        this.registerBase(CommandIds.windowJournal, windowActions.viewAction("outgoing"));
        // Checkout, merge and branchClose already have base handlers above; here each gets a
        // second handler as well, and branchClose uses the same class as its base handler but with
        // the flag set to true instead of false.
        this.registerSecondary(CommandIds.checkout, new SwitchBranchAction(actionContext, actionOptions));
        this.registerSecondary(CommandIds.merge, new MergeRefAction(actionContext, actionOptions));
        this.registerSecondary(CommandIds.branchClose, new HgCloseBranchAction(actionContext, actionOptions, true));
        // The ref graph gets registerBase as a callback plus the base registry, so it can add its
        // own command handlers to the same registry.
        refGraph.load(this::registerBase, this.baseRegistry);
        this.registerBase(CommandIds.editCommitMessage, new EditCommitMessageDialog(actionContext, actionOptions, commitListView, sources, ui));
    }

    /** The action context the registered actions work on; it gives the actions of the main registry and the base one. */
    @NotNull
    public ActionContext getActionContext() {
        return actionContext;
    }

    /**
     * Each call builds a new LfsMenu over the base registry, with the given tool config and
     * repository manager.
     */
    @NotNull
    public LfsMenu createView(ToolConfig toolConfig, RepositoryManager repositoryManager) {
        return new LfsMenu(this.getBaseRegistry(), toolConfig, repositoryManager);
    }
}
