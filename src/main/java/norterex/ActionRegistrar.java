/*
 * Builds and owns every action of a log window. The constructor creates each action from the
 * collaborators it is given and registers it under a command key in one of three ResultSink maps:
 * the action map, and a panel map and a dialog map that are each built with the action map as a
 * constructor argument. Most registrations go through registerAction, which fills in missing text
 * from the menu setup's label for the key. The optional helpers register only while the
 * working-tree settings are active. Once all are registered, every ActionWrapper gets the log's
 * selection context; later calls read the maps for menus, context menus, key bindings and
 * teardown.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import com.miratra.norterex.ContextDelegate;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;
import com.miratra.norterex.WorkspaceServices;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ActionRegistrar {
    /**
     * Created fresh for each registrar and handed to SyncAction in expert mode; clearListeners
     * notifies its listeners with null.
     */
    private final ChangeNotifier eventHub;
    /**
     * Supplies the node cache, commit reveal, graph controller and base actions during
     * construction, and is closed by releaseResources.
     */
    private final ViewContext repositoryContext;
    private final Labels panelHost;
    final RepoContext context;
    final ProviderView selection;
    /**
     * Gates registration: addOptionalAction and addIfEnabled skip their action while isActive() is
     * false, and every change it reports runs releaseResources.
     */
    private final WorkingTreeSettings lifecycle;
    /**
     * The menu setup's ActionRegistry, passed along with every registration into any of the three
     * maps.
     */
    private final ExecutionContext eventChannel;
    /**
     * Taken from the repository tools at construction and used only by unregisterAll.
     */
    private final Unregistrar unregistrar;
    private final ActionGroup menuSet;
    /**
     * Receives nearly every action through registerAction; the panel and dialog maps are built on
     * top of it, and key bindings and menu handlers resolve against it.
     */
    final ResultSink actionMap;
    /**
     * Holds the repository-list actions and the Gerrit push action; initMenus hands this map, not
     * the action map, to the menu setup.
     */
    private final ResultSink panelMap;
    /**
     * Holds alternative actions for keys that already exist in the action map, such as the second
     * reset and push variants, plus keyless additions; collectActions starts from its whole
     * content.
     */
    private final ResultSink dialogMap;
    /**
     * Built near the end of the constructor from the shared checkout and merge commands, and
     * passed to every context menu that createPanel makes.
     */
    private final BranchActionFactory guiContext;
    /**
     * Read once from the enablement check at construction, so the chosen set of actions does not
     * follow later changes of that check.
     */
    private final boolean expertMode;
    private final ToolMenuPopulator toolMenu;
    /** The shell of the window whose actions these are; its menu bar shows them. */
    private final org.eclipse.swt.widgets.Shell windowShell;
    /** The log's selection, as the context of the window's actions once they are registered. */
    ActionContext logContext;

    /**
     * Registration order matters here: registerAction keeps whichever entry ResultSink keeps for a
     * key registered twice, and the context hand-off at the end reaches only actions already in
     * the maps.
     */
    public ActionRegistrar(
            @NotNull EnablementCheck enablementCheck,
            @NotNull LogWindowSelectionModel commit,
            @NotNull WindowHost host,
            ReloadHandler reloader,
            @NotNull FileOperations fileOps,
            @NotNull ViewContext repositoryContext,
            @NotNull Labels panelHost,
            RepoContext context,
            RepoView repoView,
            ExportCallback refreshHandler,
            LogPresenter treeViewer,
            Tracker tracker,
            @NotNull MenuInstaller installer,
            @NotNull LayoutActions layoutActions,
            @NotNull ToolBarAction toolbarAction,
            @NotNull BranchViewBase branchView,
            @Nullable DetachedFetchTracker fetchTracker,
            @Nullable ProviderView providerView,
            @Nullable PullRequestReviewProvider reviewProvider,
            @Nullable ReviewSource reviewSource,
            @Nullable ReviewHost reviewHost,
            @NotNull AboutDialogController taskRunner,
            @NotNull ComparisonController comparison,
            @NotNull ContextDelegate delegate,
            @NotNull PushedCommitsChecker pushChecker,
            @NotNull RewriteResultListener options,
            @NotNull TaskQueue taskQueue,
            @NotNull WorkingTreeSettings lifecycle,
            @Nullable StatusActions statusActions,
            @Nullable TreeViewer repoSelection,
            @Nullable ConfigTarget configTarget,
            @NotNull FocusGroupTracker focusTracker,
            ToolMenuPopulator toolMenu,
            @Nullable ExtraActionSource extraSource
    ) {
        // One hub per registrar, so clearListeners reaches only the listeners of this window's
        // sync action.
        this.eventHub = new ChangeNotifier();
        this.repositoryContext = repositoryContext;
        this.panelHost = panelHost;
        this.context = context;
        this.selection = providerView;
        this.lifecycle = lifecycle;
        this.toolMenu = toolMenu;
        // Decides between two action sets; for example, with expert mode off, openWorkingTree and
        // openRootLog are registered, and with it on, expertOpenWorkingTree, the submodule actions
        // and the extra views are registered instead.
        this.expertMode = enablementCheck.isEnabled();

        MenuSetup menuSetup = context.getMenuSetup();
        ActionRegistry actionMenu = menuSetup.getActions();
        // The same registry object is also passed to ToolbarSettingsTask below as actionMenu.
        this.eventChannel = actionMenu;
        this.unregistrar = context.getRepoTools().getUnregistrar();
        // Constructed first, because the panel and dialog maps on the next lines take it as their
        // argument.
        this.actionMap = new ResultSink();
        this.panelMap = new ResultSink(this.actionMap);
        this.dialogMap = new ResultSink(this.actionMap);

        // The listener ignores the new state, so activating the settings closes the repository
        // context and clears the panel host just as deactivating does.
        lifecycle.addListener(changedLifecycle -> releaseResources());

        // Kept for initMenus, which builds the menu bar on this shell after construction.
        this.windowShell = host.getShell();
        Display display = host.getShell().getDisplay();
        RepositoryContext repoContext4 = context.getRepositoryContext();
        Preferences preferences = repoContext4.getPreferences();
        ActionSettings actionSettings = repoView.getActionSettings();
        this.menuSet = context.getMenuSetHolder();
        ConfigManager configManager = repoContext4.getConfigManager();
        StoredUiContext uiContext = configManager.getUiContext();
        DialogParent dialogParent = repoView.getDialogParent();
        IndexEditorCompare indexEditorCompare = context.getSession();
        LabelResolver labelSet = menuSetup.getLabels();
        UiSettingsView uiSettings = context.getUiSettings();
        context.getAppContext();
        // One handler instance is shared by the generic Push To action and by ExtraActionItem, if
        // one is created.
        PushToRemoteHandler pushHandler = new PushToRemoteHandler(delegate, repoView, context.getEventStore(), configManager);
        CommitGraphViewer nodeCache = repositoryContext.getNodeCache();
        CommitReveal reveal = repositoryContext.getCommitReveal();
        WorkspaceServices services = context.getContext();
        MainSettings repository = services.getRepository();
        ClientEnvironmentFactory envFactory = repoView.getConfig();
        // The log's selection, as the context the repository actions of the window work on.
        LogActionContext logContext = new LogActionContext(commit, repoView, this.actionMap, taskQueue, branchView);

        // --- Core window actions ---
        if (AppWindow.fullScreenSupported) {
            // Registered only on platforms where the window supports full screen; otherwise the
            // key has no action in this map.
            this.registerAction(AppWindow.fullScreenCommand, host.createFullScreenAction());
        }
        this.registerAction(AppWindow.maximizeCommand, host.createMaximizeAction());
        this.registerAction(AppWindow.minimizeCommand, host.createMinimizeAction());
        // Exit here, and About further down, are added only without a native application menu.
        if (!UiPlatform.hasNativeMenu()) {
            this.registerAction(CommandIds.exit, new ExitAction(context.getServices()));
        }
        // Refresh resets status through the handler passed in as refreshHandler.
        this.registerAction(CommandIds.refresh, new ResetStatusHandler(commit, refreshHandler));
        // Without expert mode the plain Open Working Tree is used; expert mode registers it under
        // expertOpenWorkingTree in the file actions instead.
        if (!expertMode) {
            this.registerAction(CommandIds.openWorkingTree, new OpenWorkingTreeAction(commit, context.getReadyCheck()));
        }
        if (!expertMode) {
            this.registerAction(CommandIds.openRootLog, new OpenRootLogAction(commit, context.getReadyCheck()));
        }
        // Window > Show Working Tree Window: the project window of the log's repository.
        this.registerAction(CommandIds.windowWorkingTree, new ActionWrapper(new AbstractRepoAction(repoView) {
            // The action is enabled only when the current selection carries a file node.
            @Override
            public boolean isEnabled(@NotNull ActionContext selection) {
                return selection.getFileNode() != null;
            }

            @Override
            public void perform(@NotNull ActionContext selection) {
                // The node is read again at run time instead of being cached from isEnabled, so
                // perform works on whatever the selection holds at that moment.
                final FileNode root = selection.getFileNode();
                // A selection without a file node does nothing here.
                if (root != null) {
                    // Opens the node's path as the main repository view.
                    ActionRegistrar.this.context.getFileLoader().loadFile(root.getPath(), RepositoryViewKind.main, false);
                }
            }
        }, commit));

        // --- Repository actions ---
        if (host instanceof LogView2) {
            // The LogView2 host serves as the repository frame for the clone, relocate and add
            // actions and for opening repositories in a new window.
            RepositoryFrame repoFrame = (RepositoryFrame) host;
            this.registerAction(CommandIds.repositoryClone, new RepositoryCloneAction(repoFrame, commit, context.getTaskRunner()));
            // Relocation reports through the workspace's status model.
            this.registerAction(CommandIds.repositoryRelocate, new ActionWrapper(
                    new RelocateRepositoryAction(repoFrame, repoView, context.getContext().getStatusModel()), commit));
            // configTarget is declared nullable; on this branch it goes through Assertions.notNull
            // before each of the three config actions uses it.
            this.registerAction(CommandIds.repositorySettings, new ActionWrapper(EditGitConfigAction.create(
                    context.getCreateView(),
                    repository.getGitSettings(),
                    (ConfigTarget) Assertions.notNull(configTarget),
                    repoView), commit));
            // Edit Git Config: the repository's config, and the user's (global) one.
            this.registerAction(CommandIds.repositoryEditConfig, new ActionWrapper(EditGitConfigAction.create(
                    context.getCreateView(),
                    repository.getGitSettings(),
                    (ConfigTarget) Assertions.notNull(configTarget),
                    repoView), commit));
            // Same inputs as the two entries above, but built with createForRepository instead of
            // create.
            this.registerAction(CommandIds.repositoryEditConfigUser, new ActionWrapper(EditGitConfigAction.createForRepository(
                    context.getCreateView(),
                    repository.getGitSettings(),
                    (ConfigTarget) Assertions.notNull(configTarget),
                    repoView), commit));
            // Adding a repository runs through the context's command registry.
            this.registerAction(CommandIds.repositoryAdd, new RepositoryAddAction(repoFrame, commit, context.getCommandRegistry()));
            // The anchor-commit action comes from the LogView2 host itself, bound to the log's
            // selection model.
            this.registerAction(CommandIds.viewSetAnchorCommit, ((LogView2) host).createAnchorAction(commit));
            // The main window has the application's Help items and Preferences, as a project window has.
            RepositoryActionRegistrar.registerCoreActions(this.actionMap, this.eventChannel, context.getServices(), dialogParent);
            // Preferences opens through the services' command registry, with the same dialog
            // parent as the core actions.
            this.registerAction(CommandIds.preferences, new ExecutableLauncherPage(context.getServices().getCommandRegistry(), dialogParent));
        } else if (host instanceof LogView3 && ((LogView3) host).owner != null) {
            // A log opened from a Log window clones into that window.
            this.registerAction(CommandIds.repositoryClone, new RepositoryCloneAction(((LogView3) host).owner, commit, context.getTaskRunner()));
        }

        // --- Copy actions ---
        this.registerAction(CommandIds.copyCommitMessage, CopyActions.commitMessage(commit, display));
        // Each copy action gets the window's Display along with the selection model.
        this.registerAction(CommandIds.copyName, CopyActions.name(commit, display));
        this.registerAction(CommandIds.copyPath, CopyActions.path(commit, display));
        this.registerAction(CommandIds.copyRelativePath, CopyActions.relativePath(commit, display));
        this.registerAction(CommandIds.copyHash, CopyActions.hash(commit, display));

        // --- Tree and view actions ---
        this.registerAction(ToolsMenuAction.ID, new ToolsMenuAction(
                new RepoTreeView(this.actionMap, labelSet, toolMenu), uiContext, dialogParent));
        // The toolbar's configuration is stored under the settings key "settings.log.toolbar.git".
        this.registerAction(CommandIds.configureToolbar, new ToolbarSettingsTask(
                this.menuSet, "settings.log.toolbar.git", this.actionMap, actionMenu, uiContext,
                context.getRepoSettings(), dialogParent));
        // GraphViewOrder wraps the base action and reads the focus tracker, so the filter's
        // priority follows the focused view.
        this.registerAction(CommandIds.filterCommits, new GraphViewOrder(this, repositoryContext.getBaseAction(), focusTracker));
        // The file filter action belongs to the panel host, which supplies it ready-made.
        this.registerAction(CommandIds.filterFiles, panelHost.getFilterFilesAction());
        if (!UiPlatform.hasNativeMenu()) {
            this.registerAction(CommandIds.about, new AboutAction(taskRunner, dialogParent));
        }
        // Reveal uses the graph node cache and the commit reveal together with the tree viewer.
        this.registerAction(CommandIds.revealCommit, RevealActions.reveal(
                enablementCheck, commit, nodeCache, reveal, treeViewer, actionSettings, dialogParent));
        GraphController graphController = repositoryContext.getGraphController();
        // Child and parent navigation share the graph controller, reveal and repository state;
        // only the factory method differs.
        this.registerAction(CommandIds.gotoChildrenCommit, NavigateActions.navigateChildren(
                commit, graphController, reveal, context.getRepositoryState(), dialogParent));
        this.registerAction(CommandIds.gotoParentsCommit, NavigateActions.navigateParents(
                commit, graphController, reveal, context.getRepositoryState(), dialogParent));

        // --- Register base controller actions ---
        repositoryContext.registerAll(commit, this::registerAction);

        // The reloader fills the action map in four passes, each with the same registry; the
        // second reads the "git.log.compactChanges" preference.
        reloader.putDefaults(this.actionMap, this.eventChannel);
        reloader.putWithSetting("git.log.compactChanges", preferences, this.actionMap, this.eventChannel);
        reloader.putAll(this.actionMap, this.eventChannel);
        reloader.putDialogs(dialogParent, this.actionMap, this.eventChannel);

        // --- GitFlow actions ---
        LfsAccess lfsAccess = new LfsAccess(delegate, repoView);
        // The LFS config goes to the integrate-develop action, both here and in its dialog-map
        // variant further down.
        LfsConfig lfsConfig = new LfsConfig(delegate, repoView);
        // The Git-flow wrappers are kept in locals because FlowContextMenu below must receive the
        // same instances that are registered.
        ActionWrapper gitFlowAction = new ActionWrapper(new GitFlowConfigureAction(repoView), commit);
        ActionWrapper flowFeatureFinishAction = new ActionWrapper(new FlowFeatureFinishAction(repoView, lfsAccess), commit);
        ActionWrapper flowFeatureStartAction = new ActionWrapper(new FlowFeatureStartAction(repoView), commit);
        ActionWrapper flowHotfixFinishAction = new ActionWrapper(new FlowHotfixFinishAction(repoView), commit);
        ActionWrapper flowHotfixStartAction = new ActionWrapper(new FlowHotfixStartAction(repoView), commit);
        ActionWrapper flowIntegrateDevelopAction = new ActionWrapper(new FlowIntegrateDevelopAction(lfsConfig, repoView), commit);
        ActionWrapper flowReleaseFinishAction = new ActionWrapper(new FlowReleaseFinishAction(repoView), commit);
        ActionWrapper flowReleaseStartAction = new ActionWrapper(new FlowReleaseStartAction(repoView), commit);
        // Unlike the other Git-flow actions, this one takes the selection model directly and is
        // not an ActionWrapper, so handContext does not set its context.
        FlowSupportStartAction flowSupportStartAction = new FlowSupportStartAction(repoView, commit);
        this.registerAction(CommandIds.flowConfigure, gitFlowAction);
        this.registerAction(CommandIds.flowFeatureFinish, flowFeatureFinishAction);
        this.registerAction(CommandIds.flowFeatureStart, flowFeatureStartAction);
        this.registerAction(CommandIds.flowHotfixFinish, flowHotfixFinishAction);
        this.registerAction(CommandIds.flowHotfixStart, flowHotfixStartAction);
        this.registerAction(CommandIds.flowIntegrateDevelop, flowIntegrateDevelopAction);
        this.registerAction(CommandIds.flowReleaseFinish, flowReleaseFinishAction);
        this.registerAction(CommandIds.flowReleaseStart, flowReleaseStartAction);
        this.registerAction(CommandIds.flowSupportStart, flowSupportStartAction);
        // The context menu groups the nine Git-flow actions built just above.
        this.registerAction(CommandIds.flowContext, new FlowContextMenu(
                commit, gitFlowAction, flowFeatureFinishAction, flowFeatureStartAction,
                flowHotfixFinishAction, flowHotfixStartAction, flowIntegrateDevelopAction,
                flowReleaseFinishAction, flowReleaseStartAction, flowSupportStartAction));

        // --- File actions ---
        this.registerAction(CommandIds.annotate, new AnnotateAction(
                commit, context.getHistorySettings(), repoView, fileOps, repoView.getFileAccess()));
        // Investigate opens the DeepGit window of the host at the selected file; it shows no
        // directory levels inline, so the level the action resolves is not passed on.
        this.registerAction(CommandIds.investigate, new ShowDeepGitAction(
                commit, reloader, (source, maxInlineLevel, commitId, parent) -> {
                    // The window shows itself once created; null when its license check refused.
                    final DeepGitView view = FileRevisionWindowFactory.create(source, null, commitId, context.getServices().getPersistence());
                    // The factory can return null, and then nothing is opened.
                    if (view != null) {
                        // The maximum inline level and the parent given to the callback are not
                        // passed on to the window.
                        view.open();
                    }
                }, dialogParent));
        // Show Changes gets both the index-editor compare session and the comparison controller.
        this.registerAction(CommandIds.showChanges, new CommitShowChangesAction(
                enablementCheck, commit, fileOps, envFactory, indexEditorCompare, comparison,
                context.getMergeSourceView(), dialogParent, repoView.getFileAccess()));
        // Compare with Working Tree uses the same session but not the comparison controller.
        this.registerAction(CommandIds.compareWithWorkingTree, new CompareWithWorkingTreeAction(
                commit, fileOps, envFactory, indexEditorCompare, context.getMergeSourceView(), repoView.getFileAccess(),
                dialogParent));
        // Open is built by a factory from the event log and file access.
        this.registerAction(CommandIds.open, OpenActions.create(
                commit, repoView, context.getEventLog(), repoView.getFileAccess()));
        // The log key is bound to a checkout-target handler that can use the repository tree
        // selection, which may be null.
        this.registerAction(CommandIds.log, new CheckoutTargetHandler(
                commit, context.getWindow(), repoSelection, envFactory, taskQueue, repoView.getRepoSettings()));
        if (expertMode) {
            // The expert counterpart of the Open Working Tree registered earlier for non-expert
            // mode.
            this.registerAction(CommandIds.expertOpenWorkingTree, new OpenWorkingTreeAction(commit, context.getReadyCheck()));
        }
        // Save As writes through the file operations and the client environment factory.
        this.registerAction(CommandIds.saveAs, new SaveAsAction(commit, fileOps, envFactory, dialogParent));
        // Tracking the selection with LFS uses the context's session.
        this.registerAction(CommandIds.lfsTrackSelection, new ActionWrapper(
                new LfsTrackAction(context.getSession(), repoView), commit));

        // --- Submodule actions (expert mode) ---
        if (expertMode) {
            // fetchTracker is declared nullable and is asserted here because submodule register
            // and init take it.
            Assertions.notNull(fetchTracker);
            // Every submodule action goes through addOptionalAction, so none is registered while
            // the working-tree settings are inactive.
            this.addOptionalAction(CommandIds.submoduleRegister,
                    new ManageSubmoduleAction(repoView, delegate, context.getTaskRunner(), fetchTracker), commit);
            this.addOptionalAction(CommandIds.submoduleDeactivate,
                    new SubmoduleDeactivateAction(repoView), commit);
            this.addOptionalAction(CommandIds.submoduleDeinit,
                    new SubmoduleDeinitAction(repoView), commit);
            this.addOptionalAction(CommandIds.submoduleInit,
                    new SubmoduleInitAction(repoView, labelSet, fetchTracker), commit);
            this.addOptionalAction(CommandIds.submoduleReset,
                    new SubmoduleResetHandler(repoView), commit);
            this.addOptionalAction(CommandIds.submoduleSync,
                    new SyncSubmoduleAction(repoView, labelSet), commit);
            this.addOptionalAction(CommandIds.submoduleUnregister,
                    new UnregisterSubmoduleAction(repoView), commit);
        }

        // --- Graph display, tag grouping and cache mode ---
        this.registerAction(CommandIds.graphDisplayOption, new GraphDisplayToggle(graphController));
        // Tag grouping reads the node cache.
        this.registerAction(CommandIds.configureTagGrouping, new TagGroupingAction(commit, nodeCache, repoView));
        // The cache-mode toggle works on the same settings object that gates it.
        this.addIfEnabled(CommandIds.logWorkingTreeIndexPermanent, new CacheModeToggle(lifecycle));

        // --- Window/toolbar ---
        this.registerAction(CommandIds.viewToolBar, toolbarAction);

        // --- Layout actions ---
        this.registerAction(CommandIds.newWindow, context.getNewWindowAction());
        // Each layout and view action is picked by its string name, such as "main", "review" or
        // "graph".
        this.registerAction(CommandIds.windowLayoutSetMain, layoutActions.layoutAction("main"));
        this.registerAction(CommandIds.windowLayoutSetReview, layoutActions.layoutAction("review"));
        // Maximize or restore and hide-view act on the view in the current layout.
        this.registerAction(CommandIds.windowMaximizeRestore, layoutActions.maximizeRestoreAction());
        this.registerAction(CommandIds.windowHideView, layoutActions.hideViewAction());
        this.registerAction(CommandIds.windowBranches, layoutActions.viewAction("branches"));
        this.registerAction(CommandIds.windowChanges, layoutActions.viewAction("changes"));
        this.registerAction(CommandIds.windowGraph, layoutActions.viewAction("graph"));
        // The Commit window entry opens the view named "details".
        this.registerAction(CommandIds.windowCommit, layoutActions.viewAction("details"));
        this.registerAction(CommandIds.windowFiles, layoutActions.viewAction("files"));
        this.registerAction(CommandIds.windowOutput, layoutActions.viewAction("output"));
        // The repositories and comments views are offered only in expert mode.
        if (expertMode) {
            this.registerAction(CommandIds.windowDirectories, layoutActions.viewAction("repositories"));
            this.registerAction(CommandIds.windowComments, layoutActions.viewAction("comments"));
            // The debug-log view additionally needs MemoryStatLogger.ENABLED.
            if (MemoryStatLogger.ENABLED) {
                this.registerAction(CommandIds.windowDebugLog, layoutActions.viewAction("debug-log"));
            }
        }
        // The client globals feed both ExtraActionItem and FixupAction.
        OptionsStore optionsStore = context.getClientGlobals();

        // --- Branch actions ---
        this.registerAction(CommandIds.branchAbort, new ActionWrapper(new BranchAbortAction(labelSet, repoView), commit));
        // The tag and branch additions take the selection model directly rather than an
        // ActionWrapper.
        this.registerAction(CommandIds.branchAddTag, new CommitLinkAction(commit, repoView));
        this.registerAction(CommandIds.branchAdd, new ViewRefAction(commit, repoView));
        // Shared with the BranchActionFactory built near the end, so menu-bar checkout and
        // context-menu checkout use one command object.
        CheckoutCommands checkoutCommands = new CheckoutCommands(actionSettings, repoView);
        this.registerAction(CommandIds.checkout, new LogCheckoutAction(checkoutCommands, reveal, commit));
        this.registerAction(CommandIds.cherryPick, new LogCherryPickAction(commit, repoView));
        this.registerAction(CommandIds.branchDelete, new ActionWrapper(
                new BranchDeleteAction(branchView, repoView), commit));

        // Shared with the BranchActionFactory in the same way.
        MergeActions mergeCommands = new MergeActions(repoView);
        this.registerAction(CommandIds.merge, new MergeHandler(mergeCommands, commit, repoView));

        // Only available when an extra action source is given
        ExtraActionItem extraItem;
        // Without an extra action source no commit action is registered here.
        if (extraSource != null) {
            extraItem = new ExtraActionItem(comparison, repoView, optionsStore, extraSource, pushHandler);
            // With lifecycle inactive, addOptionalAction registers nothing, yet extraItem stays
            // non-null.
            this.addOptionalAction(CommandIds.commit, extraItem, commit);
        } else {
            extraItem = null;
        }

        // The flag is extraItem != null; for example, with a source given and the settings
        // inactive, it is true while the commit key has no action.
        this.registerAction(CommandIds.fixup, new FixupAction(
                reveal, commit, nodeCache, optionsStore, layoutActions, extraItem != null));

        // --- Rebase actions ---
        ActionBase rebaseContinue = this.registerAction(CommandIds.rebaseContinue,
                new ActionWrapper(new RebaseActionHandler(null, repoView), commit));
        // registerAction returns the instance it stored, so these locals are the registered
        // wrappers.
        ActionBase rebaseSkip = this.registerAction(CommandIds.rebaseSkip,
                new ActionWrapper(SkipPatchAction.createSkipConfirm(repoView), commit));
        ActionBase rebaseToHead = this.registerAction(CommandIds.rebaseToHead,
                new ActionWrapper(new GitRebaseToHeadAction(repoView, treeViewer), commit));
        // Rebase HEAD To receives the continue, skip and to-head actions registered just above,
        // which is why those three come first.
        this.registerAction(CommandIds.rebaseHeadTo,
                new ActionWrapper(new RebaseHeadToAction(
                        repoView, rebaseToHead, rebaseContinue, rebaseSkip, configManager), commit));
        this.registerAction(CommandIds.branchRename, new ActionWrapper(new RenameBranchAction(repoView), commit));
        // The revert key is bound to BranchCheckoutAction.
        this.registerAction(CommandIds.revert, new BranchCheckoutAction(commit, repoView));

        // --- Expert mode branch actions ---
        if (expertMode) {
            // The interactive rebase, the commit split and Set Tracked Branch are registered only
            // in expert mode.
            this.registerAction(CommandIds.rebaseInteractive, new CommitFilterNode(commit, repoView, pushChecker, configManager));
            // SquashCommitAction is Modify or Split Commit; Set Tracked Branch sets the selected branch's upstream.
            this.registerAction(CommandIds.branchSplit, new SquashCommitAction(commit, pushChecker, repoView));
            // The same key receives another SetTrackingAction outside expert mode further down.
            this.registerAction(CommandIds.branchSetTracking, new ActionWrapper(new SetTrackingAction(repoView), commit));
        }

        // --- LFS actions ---
        this.addOptionalAction(CommandIds.lfsInstall, new LfsInstallAction(repoView), commit);
        // Each of the LFS actions is optional and is skipped while the settings are inactive.
        this.addOptionalAction(CommandIds.lfsPrune, new LfsPruneAction(repoView), commit);
        this.addOptionalAction(CommandIds.lfsTrack, new LfsSelectedFilesAction(repoView), commit);
        // Lock and unlock share one class; the boolean is false for lock and true for unlock.
        this.addOptionalAction(CommandIds.lfsLock, new LfsLockAction(repoView, false), commit);
        this.addOptionalAction(CommandIds.lfsUnlock, new LfsLockAction(repoView, true), commit);

        // --- Optional file/working tree actions ---
        StashListAction branchActions = new StashListAction(repoView);
        // Each optional action is wrapped in a fresh ActionWrapper by addOptionalAction.
        this.addOptionalAction(CommandIds.assumeUnchangedToggle, new AssumeUnchangedAction(repoView), commit);
        this.addOptionalAction(CommandIds.clean, new CleanDialogAction(repoView), commit);
        this.addOptionalAction(CommandIds.delete, new DeleteAction(repoView), commit);
        this.addOptionalAction(CommandIds.discard, new DiscardAction(comparison, labelSet, repoView), commit);
        // Editing the message and the author both get the rewrite listener and the pushed-commits
        // checker.
        this.registerAction(CommandIds.editCommitMessage, new EditCommitMessageAction(commit, repoView, options, pushChecker));
        this.registerAction(CommandIds.editCommitAuthor, new EditAuthorDialog(commit, repoView, options, pushChecker));
        this.addOptionalAction(CommandIds.localGc, new LocalGcAction(repoView), commit);
        this.addOptionalAction(CommandIds.ignore, new IgnoreAction(repoView), commit);
        // Revealing in the ignore editor is offered only with a config target.
        if (configTarget != null) {
            this.addOptionalAction(CommandIds.ignoreReveal, new IgnoreEditorFactory(
                    context.getCreateView(), configTarget, repoView), commit);
        }
        // The registered index editor is built from the delegate's factory.
        this.addOptionalAction(CommandIds.indexEditor, IndexEditorAction.create(
                delegate.getIndexEditorFactory(), reloader, repoView), commit);
        // A second index editor, built from the session and not registered under any key, is added
        // to the reloader.
        reloader.add(IndexEditorAction.create(
                context.getSession(), reloader, repoView, commit));

        // The remove key takes IgnoreRevealAction.
        this.addOptionalAction(CommandIds.remove, new IgnoreRevealAction(repoView), commit);
        this.registerAction(CommandIds.rename, new RenameAction(enablementCheck, repoView, commit));
        // One action class serves both keys; true selects the advanced reset.
        this.registerAction(CommandIds.reset, new LogResetAction(false, commit, repoView));
        this.registerAction(CommandIds.resetAdvanced, new LogResetAction(true, commit, repoView));
        // The File menu's Conflict Solver for a conflicted file, opened through the window's compare
        // session.
        this.addOptionalAction(CommandIds.conflictSolver, new CleanupAction(delegate.getConflictSolveHandler(), repoView), commit);
        // Resolve, skip-worktree and stage are optional like the other working-tree actions.
        this.addOptionalAction(CommandIds.resolve, new LogResolveAction(repoView), commit);
        this.addOptionalAction(CommandIds.skipWorkTree, new SkipWorkTreeAction(repoView), commit);
        // Squash gets the repository state besides the rewrite helpers.
        this.registerAction(CommandIds.squashCommits, new SquashCommitsCommand(
                commit, repoView, options, pushChecker, context.getRepositoryState()));
        this.addOptionalAction(CommandIds.stage, new StageAction(repoView), commit);

        // --- Stash items ---
        this.addIfEnabled(CommandIds.stashApply, new ResetCommitAction(commit, repoView));
        // The stash apply, drop and rename actions are registered unwrapped but still only while
        // the settings are active.
        this.addIfEnabled(CommandIds.stashDrop, new DropStashAction(commit, repoView));
        this.addIfEnabled(CommandIds.stashRename, new StashRenameAction(commit, repoView));

        // The quick-stash menu receives the log action context directly and the shared stash-list
        // action.
        this.addOptionalAction(CommandIds.stashSave, new QuickStashMenu(
                branchActions, context.getStash(), repoView, logContext), commit);
        // The stash-list action object is also wrapped here and registered under its own key.
        this.addOptionalAction(CommandIds.stashSaveSelection, branchActions, commit);
        this.addOptionalAction(CommandIds.undoLastCommit, new UndoLastCommitAction(repoView), commit);
        this.addOptionalAction(CommandIds.unstage, new UnstageAction(repoView), commit);
        // Worktree actions need the status actions and are left out without them.
        if (statusActions != null) {
            this.addOptionalAction(CommandIds.worktreeAdd,
                    new WorktreeAddAction(statusActions, repoView), commit);
            this.addOptionalAction(CommandIds.worktreePrune,
                    new WorktreePruneAction(statusActions, repoView), commit);
            this.addOptionalAction(CommandIds.worktreeRemove,
                    new WorktreeRemoveAction(statusActions, repoView), commit);
        }
        // Clear Output comes from the installer, and installMenuItems later looks it up by this
        // key.
        this.registerAction(CommandIds.clearOutput, installer.getClearOutputAction());
        // Adding a remote uses the event store and config manager.
        this.registerAction(CommandIds.remoteAdd, new ActionWrapper(
                new PushToRemoteMenuItem(repoView, context.getEventStore(), configManager), commit));
        // Outside expert mode this is the only Set Tracked Branch registration; in expert mode the
        // key was already registered above.
        this.registerAction(CommandIds.branchSetTracking, new ActionWrapper(new SetTrackingAction(repoView), commit));
        this.registerAction(CommandIds.branchResetTracking, new ActionWrapper(new StopTrackingAction(repoView), commit));
        this.registerAction(CommandIds.subtreeAdd, new ActionWrapper(
                new LogSubtreeAddAction(repoView, context.getTaskRunner()), commit));
        // The subtree split key is bound to BranchCompareAction.
        this.registerAction(CommandIds.subtreeMerge, new ActionWrapper(new SubtreeMergeAction(repoView), commit));
        this.registerAction(CommandIds.subtreeSplit, new ActionWrapper(new BranchCompareAction(repoView), commit));
        this.registerAction(CommandIds.subtreeReset, new ActionWrapper(new SubtreeResetAction(repoView), commit));

        // --- Bisect group ---
        this.registerAction(CommandIds.bisectStart, NodeAction.newSelectAction(commit, repoView));
        // The bisect keys map to the select, select-state, deselect and toggle factories of
        // NodeAction.
        this.registerAction(CommandIds.bisectGood, NodeAction.newSelectStateAction(commit, repoView));
        this.registerAction(CommandIds.bisectBad, NodeAction.newDeselectAction(commit, repoView));
        this.registerAction(CommandIds.bisectExit, NodeAction.newToggleAction(commit, repoView));

        // --- Review actions ---
        if (providerView != null && reviewHost != null && reviewSource != null) {
            // reviewSource was already checked non-null by the enclosing condition.
            this.registerAction(CommandIds.reviewSync, new ReviewSyncAction(commit, Assertions.notNull(reviewSource)));
            this.registerAction(CommandIds.reviewCommentCreate, new ReviewCommentCreateAction(providerView, commit, repoView));
            // Next and previous comment come from the reloader.
            this.registerAction(CommandIds.previewCommentNext, reloader.getNextAction());
            this.registerAction(CommandIds.previewCommentPrevious, reloader.getPreviousAction());
            this.registerAction(CommandIds.reviewPullRequestCreate, new CreatePullRequestAction(providerView, commit, repoView));
            // Closed pull requests and review configuration also need a provider and an enabled
            // host configuration.
            if (reviewProvider != null && reviewHost.getConfig().isEnabled()) {
                this.registerAction(CommandIds.reviewShowClosedPullRequests,
                        new ShowClosedPullRequestsAction(commit, reviewProvider));
                this.registerAction(CommandIds.reviewConfigure,
                        new ReviewConfigureAction(reviewHost, commit, repoView));
                // Dumping the review database is registered only in development builds.
                if (Environment.isDevelopment()) {
                    this.registerAction(CommandIds.reviewDumpDatabase,
                            new ReviewDumpDatabaseAction(commit, repoView, providerView));
                }
            }
        }

        // --- Fetch/Push actions ---
        NodeListener session = context.getServices().getWorkerPool();

        // The fetch wrapper is kept in a local because LogFetchAction also uses it.
        ActionWrapper fetchAction = new ActionWrapper(new RemoteFetchAction(
                repoView, fetchTracker, context.getEventStore(), context.getMetrics(), uiSettings, configManager, session), commit);

        // Fetch More is wrapped once and shared in the same way.
        ActionWrapper fetchMoreAction = new ActionWrapper(
                new RemoteFetchMoreAction(repoView), commit);

        // Remote properties report through the workspace's status model.
        this.registerAction(CommandIds.remoteProperties, new ActionWrapper(
                new RemotePropertiesAction(repoView, services.getStatusModel()), commit));
        this.registerAction(CommandIds.remoteCopyUrl, new ActionWrapper(new RemoteCopyUrlAction(repoView), commit));
        // Deleting a remote gets the credential store.
        this.registerAction(CommandIds.remoteDelete, new ActionWrapper(new RemoteDeleteAction(repoView, context.getCredentialStore()), commit));
        this.registerAction(CommandIds.remoteRename, new ActionWrapper(new RemoteRenameAction(repoView), commit));
        // Pull is kept unwrapped here; it is wrapped once for LogFetchAction's use and again for
        // the dialog map.
        FetchDialogAction pullAction = new FetchDialogAction(repoView, fetchTracker, context.getEventStore(),
                context.getMetrics(), context.getUiSettings(), configManager, session);
        // The combined fetch entry chooses among fetch, fetch more and pull, and is optional.
        this.addOptionalAction(CommandIds.fetch, new LogFetchAction(
                fetchAction, fetchMoreAction, pullAction, repoView), commit);
        this.registerAction(CommandIds.remoteFetch, fetchAction);
        this.registerAction(CommandIds.remoteFetchMore, fetchMoreAction);
        this.registerAction(CommandIds.setDepth, new ActionWrapper(new SetDepthAction(repoView), commit));
        // The generic push wrapper and the Gerrit wrapper are both handed to LogPushAction and
        // also stored on their own.
        ActionWrapper genericPushAction = new ActionWrapper(pushHandler, commit);
        ActionWrapper gerritPushAction = new ActionWrapper(new GerritPushAction(delegate, repoView), commit);
        this.registerAction(CommandIds.push, new ActionWrapper(new LogPushAction(
                genericPushAction, gerritPushAction, repoView), commit));
        this.registerAction(CommandIds.pushTo, genericPushAction);
        // With Gerrit push in the menu it gets its own key; otherwise it goes into the dialog map
        // without a key.
        if (MenuFactory.pushToGerritInMenu) {
            this.registerAction(CommandIds.pushToGerrit, gerritPushAction);
        } else {
            this.dialogMap.add(gerritPushAction);
        }
        if (expertMode) {
            // Push Commits and Sync are expert-only, and Sync receives this registrar's event hub.
            this.registerAction(CommandIds.pushCommits, new PushCommitsAction(tracker, commit, repoView, uiSettings, context));
            this.registerAction(CommandIds.sync, new ActionWrapper(new SyncAction(
                    delegate, repoView, context.getMetrics(), context,
                    context.getRepoSettings(), this.eventHub, session), commit));
        }

        // Repository-list actions need a LogView2 host together with status actions and a
        // repository tree selection.
        if (host instanceof LogView2 && statusActions != null && repoSelection != null) {
            this.registerAction(CommandIds.repositoryAddGroup, new RepositoryAddGroupAction(
                    commit, statusActions, dialogParent));
            this.registerAction(CommandIds.repositorySearch, new RepositorySearchAction(
                    commit, statusActions, taskQueue, uiContext, dialogParent));
            // Removing obsolete repositories works on the status actions' state.
            this.registerAction(CommandIds.repositorySelectObsolete, new RemoveObsoleteRepositoriesAction(
                    repoSelection, statusActions.getState()));
            // The enablement check object is also used as a ViewBase for closing repositories.
            this.registerAction(CommandIds.repositoryClose, new RepositoryCloseAction(
                    commit, statusActions, (ViewBase) enablementCheck));
            // These five actions go into the panel map, not the action map, so registerAction's
            // label filling does not apply.
            this.addToPanelMap(CommandIds.repositoryFavorite, new RepositoryFavoriteAction(
                    commit, statusActions));
            this.addToPanelMap(CommandIds.repositoryOpen, new RepositoryOpenAction(
                    commit, statusActions));
            // The auto-refresh setting is read through a supplier when the action runs, not at
            // registration.
            this.addToPanelMap(CommandIds.repositoryOpenInNewWindow,
                    new RepositoryOpenInNewWindowAction(
                            commit, statusActions, (RepositoryFrame) host,
                            RepositoryViewKind.log, () -> repository.getUiSettings().isAutoRefresh()));
            this.addToPanelMap(CommandIds.repositoryRemove, new RepositoryRemoveAction(
                    commit, statusActions, actionSettings, dialogParent));
            this.addToPanelMap(CommandIds.repositoryRename,
                    new RepositoryRenameAction(commit, statusActions, dialogParent));
        }

        // Registered late, so it replaces anything that was put earlier under the close command, for
        // example by the base controller.
        this.registerAction(AppWindow.closeCommand, host.createCloseAction());

        // --- Dialog map variants ---
        this.addWithLabel(CommandIds.flowFeatureFinish, null,
                new ActionWrapper(new TreeSelectAction(repoView, lfsAccess), commit));
        // The dialog-map variants pass a null label, so addWithLabel leaves their labels
        // unchanged.
        this.addWithLabel(CommandIds.flowIntegrateDevelop, null,
                new ActionWrapper(new AlternateFlowIntegrateAction(lfsConfig, repoView), commit));
        // These reset variants move HEAD to the commit, with the same false or true flag as the
        // log reset actions.
        this.addWithLabel(CommandIds.reset, null,
                new ActionWrapper(new ResetHeadToCommitAction(false, repoView), commit));
        this.addWithLabel(CommandIds.resetAdvanced, null,
                new ActionWrapper(new ResetHeadToCommitAction(true, repoView), commit));
        this.addWithLabel(CommandIds.push, null,
                new ActionWrapper(new PushEntryAction(delegate, repoView, context.getEventStore(), configManager), commit));
        // The copy-hash variant uses the alternative hash factory.
        this.addWithLabel(CommandIds.copyHash, null, CopyActions.hashAlternative(commit, display));
        // The dialog-map pull variant exists only while the settings are active, like the optional
        // fetch entry.
        if (lifecycle.isActive()) {
            this.dialogMap.register(CommandIds.fetch, new ActionWrapper(pullAction, commit), this.eventChannel);
        }
        // The reveal variants are added without a key, and the two lookups below read them back by
        // key.
        this.dialogMap.add(RevealActions.revealAlternative(
                enablementCheck, commit, nodeCache, reveal, treeViewer, actionSettings, dialogParent));
        this.dialogMap.add(RevealActions.revealFallback(
                enablementCheck, commit, nodeCache, reveal, treeViewer, actionSettings, dialogParent));
        // The window's menus find the two variants under their keys too.
        this.registerAction(CommandIds.revealCommitExtend, this.dialogMap.get(CommandIds.revealCommitExtend));
        // Both entries are put into the action map as the same instances that the dialog map
        // holds.
        this.registerAction(CommandIds.revealCommitWithHead, this.dialogMap.get(CommandIds.revealCommitWithHead));
        // The branches view registers its own actions through registerAction, so they get labels
        // too.
        branchView.load(this::registerAction, this.actionMap);
        // Built after the branch view has loaded, from the checkout and merge commands created
        // earlier.
        this.guiContext = new BranchActionFactory(checkoutCommands, branchView, mergeCommands, repoView, delegate,
                context.getEventStore(), configManager);
        // Toolbar actions and the extras below write straight into the action map.
        ToolbarActions.register(this.actionMap, this.eventChannel, context.getSupportModule(), dialogParent);
        if (statusActions != null) {
            // Find Object needs the status actions and is left out without them.
            this.registerAction(CommandIds.findObject,
                    FindObjectAction.create(commit, reveal, graphController, statusActions, repoView));
        }
        ExtraActionRegistrar.registerExtras(this.actionMap, this.eventChannel, context,
                repoView, dialogParent);

        // --- Debug/dev actions ---
        if (Environment.isDevelopment() && Environment.DEBUG_MODE) {
            // These debug actions bypass registerAction, so no label is filled in for them.
            this.actionMap.register(CommandIds.debugLogCreateEndlessTags, new CreateDebugTagsAction(commit, repoView), this.eventChannel);
            this.actionMap.register(CommandIds.debugLockRepository, new LockRepositoryAction(commit, repoView), this.eventChannel);
        }

        // The repository context and the panel host then register their own actions into the
        // action map.
        repositoryContext.registerAll(this.actionMap);
        panelHost.registerAll(this.actionMap);
        // The Gerrit push wrapper now sits in the panel map as well as in the action map or dialog
        // map.
        this.panelMap.add(gerritPushAction);
        // Every wrapped repository action works on the log's selection from now on.
        this.handContext(logContext);
    }

    /**
     * Stores the context and passes it to each wrapped action in the three maps; actions that are
     * not ActionWrappers keep the selection they were built with.
     */
    private void handContext(ActionContext logContext) {
        this.logContext = logContext;
        // The union merges the three collections into one set, so an action held by two maps, like
        // the Gerrit push wrapper, receives the context once.
        for (ActionBase action : (Set<ActionBase>) CollectionUtils.union(new Collection[]{
                this.actionMap.getAll(), this.panelMap.getAll(), this.dialogMap.getAll()})) {
            if (action instanceof ActionWrapper) {
                ((ActionWrapper) action).setContext(logContext);
            }
        }
    }

    /**
     * Each distinct action of the three maps goes to the unregistrar once, again through the
     * union.
     */
    public void unregisterAll() {
        for (ActionBase action : (Set<ActionBase>) CollectionUtils.union(new Collection[]{
                this.actionMap.getAll(), this.panelMap.getAll(), this.dialogMap.getAll()})) {
            this.unregistrar.unregister(action);
        }
    }

    /**
     * The same map object the actions were registered in, not a copy.
     */
    public ResultSink getActionMap() {
        return this.actionMap;
    }

    /**
     * Gives every action of the action map the key stroke it currently has in the preferences, e.g.
     * after the user changed the accelerators.
     */
    public void refreshKeyBindings() {
        // Key strokes come from the context provider's status provider.
        CommandRegistry keyStrokes = this.context.getContextProvider().getStatusProvider();
        // Only the action map is walked, so panel-map and dialog-map actions keep their key
        // strokes.
        for (ActionRegistration entry : this.actionMap.entries()) {
            // Each action gets the key stroke currently stored for its key.
            entry.getAction().setStatus(keyStrokes.getKeyStroke(entry.getKey()));
        }
    }

    /**
     * Exposed through the ActionMap type.
     */
    public ActionMap getPanelMap() {
        return this.panelMap;
    }

    public ActionMap getDialogMap() {
        return this.dialogMap;
    }

    /**
     * Also run by the lifecycle listener on every change; both steps run on each call.
     */
    public void releaseResources() {
        // The repository context is closed first.
        this.repositoryContext.close();
        // The panel host is cleared next.
        this.panelHost.clear();
    }

    /**
     * Builds the menu bar of the log window from the action map; its Tools menu lists the
     * configured tools.
     */
    public void initMenus() {
        // The panel map holds the Repositories menu's actions and falls back to the action map.
        this.context.getMenuSetup().run(this.windowShell, this.panelMap, this.toolMenu, new ParamsFiller() {
            // Adds no parameters, so the menus get only what the panel map and tool menu supply.
            @Override
            public void fill(@NotNull MenuParams params) {
                // The log window has no sections of its own besides the tools.
            }

            @NotNull
            @Override
            public String getKey() {
                // The key under which the menu setup handles this window's menus.
                return "log";
            }
        });
    }

    /**
     * Handlers resolve commands against the action map only.
     */
    public void registerHandler(MenuHandler handler) {
        this.context.getMenuSetup().bind(handler, this.actionMap);
    }

    public void installMenuItems(MenuInstaller installer) {
        // A one-entry group holding just Clear Output, resolved against the action map.
        ActionGroup menu = new ActionGroup();
        menu.add(CommandIds.clearOutput);
        installer.install(menu, this.actionMap);
    }

    /**
     * Only clears the logger it is given.
     */
    public void runTask(MemoryStatLogger logger) {
        logger.clear();
    }

    /** The actions of the branches view's menu: those of the window's action map. */
    public MenuGroup getBranchesMenuGroup() {
        // The method reference looks up each key when called, so actions registered later are
        // found as well.
        return this.actionMap::getAction;
    }

    public ActionGroup getMenuSet() {
        return this.menuSet;
    }

    /**
     * Builds a fresh handler on each call; the selection model is passed twice, and the action
     * settings come from the repository view.
     */
    @NotNull
    public CommandHandler createHandler(LogWindowSelectionModel commit, RepoView repoView) {
        return new GitLogCommandHandler(this, false, true, commit, repoView.getActionSettings(), repoView, this.context.getEventLog(), commit);
    }

    public Set collectActions(ActionMap actionContext) {
        // Starts with every dialog-map action, then adds the listed keys' actions from the map
        // passed in.
        HashSet set = new HashSet();
        set.addAll(this.dialogMap.getAll());
        // A key without an action in that map is skipped by collectInto, and the set keeps an
        // action found under two keys only once.
        collectInto(actionContext, set, CommandIds.branchAdd);
        collectInto(actionContext, set, CommandIds.checkout);
        collectInto(actionContext, set, CommandIds.branchDelete);
        collectInto(actionContext, set, CommandIds.merge);
        collectInto(actionContext, set, CommandIds.rebaseHeadTo);
        collectInto(actionContext, set, CommandIds.branchRename);
        collectInto(actionContext, set, CommandIds.branchResetTracking);
        collectInto(actionContext, set, CommandIds.revealCommit);
        collectInto(actionContext, set, CommandIds.externalBranchAction);
        collectInto(actionContext, set, CommandIds.externalCommitAction);
        collectInto(actionContext, set, CommandIds.remoteAdd);
        collectInto(actionContext, set, CommandIds.copyHash);
        collectInto(actionContext, set, CommandIds.copyName);
        collectInto(actionContext, set, CommandIds.stashApply);
        collectInto(actionContext, set, CommandIds.stashDrop);
        collectInto(actionContext, set, CommandIds.stashRename);
        collectInto(actionContext, set, CommandIds.stashSave);
        collectInto(actionContext, set, CommandIds.fetch);
        collectInto(actionContext, set, CommandIds.pushTo);
        collectInto(actionContext, set, CommandIds.push);
        collectInto(actionContext, set, CommandIds.pushToGerrit);
        collectInto(actionContext, set, CommandIds.remoteSettings);
        collectInto(actionContext, set, CommandIds.reviewPullRequestCreate);
        return set;
    }

    public MenuSource createPanel(
            LogWindowSelectionModel commit,
            @Nullable ProviderView providerView,
            ActionMap actionContext,
            RepoView repoView,
            RepoContext repoContext
    ) {
        // Each call creates a new context-menu populator sharing this registrar's repository
        // context, branch action factory and expert flag.
        return new RefContextMenuPopulator(
                this.repositoryContext, commit, providerView, actionContext,
                repoView, repoContext, this.guiContext, this.expertMode);
    }

    public void clearListeners() {
        // Notifies the event hub's listeners with null as the event.
        this.eventHub.notifyListeners(null);
    }

    private void addToPanelMap(Action key, ActionBase action) {
        // Registers without the label filling that registerAction does.
        this.panelMap.register(key, action, this.eventChannel);
    }

    /**
     * Returns its argument, so callers can keep the registered instance, as the rebase actions do.
     */
    private ActionBase registerAction(Action key, ActionBase action) {
        // named in the context menus as in the menu bar
        if (action.getText() == null) {
            // The label is the registry's label for the key, so context menus and the menu bar
            // show the same name.
            action.setText(this.context.getMenuSetup().getActions().getLabel(key));
        }
        this.actionMap.register(key, action, this.eventChannel);
        return action;
    }

    @Nullable
    private ActionBase addOptionalAction(Action key, AbstractRepoAction repoAction, LogWindowSelectionModel repo) {
        // Returns null without wrapping while the settings are inactive, so callers must not
        // expect an action.
        if (!this.lifecycle.isActive()) {
            return null;
        }
        // Each call makes a new wrapper bound to the given selection model, and handContext later
        // sets its context.
        ActionBase action = new ActionWrapper(repoAction, repo);
        this.registerAction(key, action);
        return action;
    }

    private void addIfEnabled(Action key, ActionBase action) {
        // Like addOptionalAction, but for an action that needs no wrapper.
        if (!this.lifecycle.isActive()) {
            return;
        }
        this.registerAction(key, action);
    }

    private void addWithLabel(@NotNull Action key, @Nullable String labelText, @NotNull ActionBase action) {
        // Registers before setting the label, so a non-null label overwrites whatever the action
        // had.
        this.dialogMap.register(key, action, this.eventChannel);
        if (labelText != null) {
            action.setLabel(labelText);
        }
    }

    private static void collectInto(ActionMap actionContext, Set set, Action key) {
        // A missing key gives null and adds nothing.
        ActionBase action = actionContext.getAction(key);
        if (action != null) {
            set.add(action);
        }
    }
}
