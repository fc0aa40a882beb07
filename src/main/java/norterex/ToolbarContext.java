package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;

import com.miratra.norterex.ContextDelegate;
import com.miratra.norterex.MainSettings;
import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;

/**
 * The action registries of a repository tab and the action contexts of its toolbar and menus,
 * with the tool actions the tab offers. The base registry holds the application's actions; the
 * main registry is that of the repositories tree's menu, the secondary one that of the branches
 * view and the tertiary one that of the outgoing view. It is created when the tab is opened and
 * disposed when it closes.
 */
public final class ToolbarContext extends RepositoryActionRegistrar {

    private final ActionContext context;
    private final ActionContext menuContext;
    private final ActionContext fileContext;
    private final List<ToolAction> items = new ArrayList<>();

    public ToolbarContext(@NotNull RepoView repoView, @NotNull RepositoryTab tab, @NotNull BranchPanelModel panel, @NotNull ActionRegistry registry,
                          @NotNull RepoContext repositoryContext, @NotNull Object rootView, @NotNull RepositoryRefresher refresher,
                          @NotNull ModelLookup modelLookup, @NotNull OutputLog fileStatusCache, @NotNull RepositoryTreeTable fileTable,
                          @NotNull ChangesTab changesTab, @NotNull Object contextDelegate, @NotNull ComparisonController comparison,
                          @NotNull DetachedFetchTracker fetchTracker, @NotNull ChangesPanelLayout layout, @NotNull ActionBase menuAction,
                          @NotNull OutgoingCommitsView actionBinder, @NotNull NodeViewer nodeViewer, @NotNull Object filterState,
                          @NotNull MessageCommitHandler commandHandler, @NotNull FlowConfig flowConfig, @NotNull TaskQueue taskQueue,
                          @NotNull ToolMenuPopulator populator, @NotNull Object toolbarState) {
        super(registry);
        final DialogParent dialogs = tab.getGitProject();
        registerCoreActions(baseRegistry, registry, repositoryContext.getServices(), dialogs);
        registerExtraActions(baseRegistry, registry, repositoryContext.getServices(), tab.viewPanelModel, dialogs);
        // Exit and Edit > Preferences, as registerViews registers them in the other windows.
        if (!UiPlatform.isRestricted()) {
            registerBase(CommandIds.exit, new ExitAction(repositoryContext.getServices()));
            registerBase(CommandIds.preferences, new ExecutableLauncherPage(repositoryContext.getServices().getCommandRegistry(), dialogs));
        }
        registerBase(CommandIds.viewToolBar, menuAction);
        registerBase(CommandIds.clearOutput, fileStatusCache.getClearOutputAction());
        // The Window menu's commands on the tab's own window: maximize, minimize, full screen.
        registerBase(AppWindow.maximizeCommand, tab.getSettingsAction());
        registerBase(AppWindow.minimizeCommand, tab.getHelpAction());
        registerBase(AppWindow.fullScreenCommand, tab.getOpenLogAction());
        // Repository > Clone: asks for the repository to clone into the tab's window, through the opener.
        registerBase(CommandIds.repositoryClone, new RepositoryCloneAction(tab.getOwner(), panel, repositoryContext.getTaskRunner()));
        registerBase(CommandIds.refresh, new OpenCommitAction(panel, refresher));
        registerBase(CommandIds.checkout, new CheckoutDialogAction(panel, repoView));
        // The selected changes of the repository: compared, or the HEAD message taken for the commit.
        registerBase(CommandIds.showChanges, new LocalChangeFilter(panel, comparison, repoView));
        registerBase(CommandIds.fixup, new HeadMessageSetter(panel, layout, repoView));
        // The log of the selection opens as the main window opens logs; the new window shows itself.
        final LogWindowOpener logOpener = (source, selection, fileTree, window) ->
                OpenLogOperation.openLog(repositoryContext, source, CommitHolder.EMPTY, dialogs, (view, parent) -> {
                });
        registerBase(CommandIds.log, LogSelectionTarget.create(logOpener, panel, repoView));
        // Rebase and reset of the branch selected in the branches view, and rebase of HEAD and
        // cherry-pick of the selected commits from the outgoing view.
        final ConfigManager configManager = repositoryContext.getRepositoryContext().getConfigManager();
        registerSecondary(CommandIds.rebaseHeadTo, new RebaseOperation(panel, configManager, repoView));
        registerSecondary(CommandIds.reset, new ResetSelectedCommitAction(false, panel, repoView));
        registerSecondary(CommandIds.resetAdvanced, new ResetSelectedCommitAction(true, panel, repoView));
        registerTertiary(CommandIds.rebaseHeadTo, new OutgoingRebaseAction(panel, configManager, repoView));
        registerTertiary(CommandIds.cherryPick, new CherryPickJournalTask(panel, repoView));
        if (Environment.isDebugEnabled()) {
            registerBase(CommandIds.debugEnableRefreshTraceLogging, new DebugStartRefreshTraceAction());
            registerBase(CommandIds.debugLogOpenRepositories, new LogOpenRepositoriesItem(repositoryContext.getDirectoryProvider()));
        }
        // The menu bar's context: the repositories tree's registry, whose lookups climb to the base one.
        this.context = new TabActionContext(panel, fileTable, repoView, mainRegistry, taskQueue, tab::getSelectedFiles);
        this.menuContext = new TabActionContext(panel, fileTable, repoView, secondaryRegistry, taskQueue);
        this.fileContext = new TabActionContext(panel, fileTable, repoView, tertiaryRegistry, taskQueue);
        // Stage and unstage of the files selected in the files pane, as the log window registers them.
        registerBase(CommandIds.stage, onChanges(panel, new StageAction(repoView)));
        registerBase(CommandIds.unstage, onChanges(panel, new UnstageAction(repoView)));
        // The working tree actions of the log window's Local menu, on the files selected in the files pane.
        final StageAction stage = new StageAction(repoView);
        registerBase(CommandIds.add, new PanelRepoAction(panel, context, c -> stage.isEnabled(c)
                && c.getFileSelection().containsAll(FileStatus.setOf(FileStatus.UNTRACKED)), stage::perform));
        registerBase(CommandIds.discard, onChanges(panel, new DiscardAction(comparison, repositoryContext.getMenuSetup().getLabels(), repoView)));
        registerBase(CommandIds.ignore, new PanelRepoAction(panel, context, new IgnoreAction(repoView)));
        registerBase(CommandIds.remove, new PanelRepoAction(panel, context, new IgnoreRevealAction(repoView)));
        final IgnoreEditorFactory ignoreEditor = new IgnoreEditorFactory(repositoryContext.getCreateView(), tab, repoView);
        registerBase(CommandIds.ignoreReveal, new PanelRepoAction(panel, context, ignoreEditor::isEnabled, ignoreEditor::perform));
        registerBase(CommandIds.delete, new PanelRepoAction(panel, context, new DeleteAction(repoView)));
        registerBase(CommandIds.rename, new PanelRepoAction(panel, context, c -> c.getFileNode() != null && c.getFileSelection().getFiles().size() == 1,
                c -> RenameAction.rename(repoView, c.getFileNode(), c.getFileSelection().getFiles().get(0).getFile().getPath())));
        registerBase(CommandIds.assumeUnchangedToggle, new PanelRepoAction(panel, context, new AssumeUnchangedAction(repoView)));
        registerBase(CommandIds.skipWorkTree, new PanelRepoAction(panel, context, new SkipWorkTreeAction(repoView)));
        registerBase(CommandIds.resolve, new PanelRepoAction(panel, context, new LogResolveAction(repoView)));
        registerBase(CommandIds.conflictSolver, new PanelRepoAction(panel, context, new CleanupAction(((ContextDelegate) contextDelegate).getConflictSolveHandler(), repoView)));
        registerBase(CommandIds.clean, new PanelRepoAction(panel, context, new CleanDialogAction(repoView)));
        registerBase(CommandIds.undoLastCommit, new PanelRepoAction(panel, context, new UndoLastCommitAction(repoView)));
        registerBase(CommandIds.indexEditor, new PanelRepoAction(panel, context, c -> c.getFileNode() != null && c.getFileSelection().getFiles().size() == 1,
                c -> repoView.getFileTree().runTask(new IndexEditorTask(new DataSourceImpl(c.getFileNode(), c.getFileSelection().getFiles().get(0).getFile().getPath()),
                        repositoryContext.getSession(), repoView.getFileTree()))));
        // Reset of the Local menu: HEAD to the commit chosen from the log; Reset Advanced offers the modes.
        registerBase(CommandIds.reset, new ResetDialogAction(false, panel, repoView.getChooserContext(), repoView));
        registerBase(CommandIds.resetAdvanced, new ResetDialogAction(true, panel, repoView.getChooserContext(), repoView));
        // Stash All of the selected repository, acting directly as the log window's quick stash does.
        registerBase(CommandIds.stashSave, new PanelRepoAction(panel, context, new QuickStashMenu(null, repositoryContext.getStash(), repoView, null)));
        // Apply (or Apply & Drop) of the one stash selected in the branches view, as the log window's
        // ResetCommitAction applies the stash of its commit.
        registerBase(CommandIds.stashApply, new PanelRepoAction(panel, context, c -> panel.getTreeState(true).getStashes().size() == 1,
                c -> StashOperations.applyStash(((StashData) panel.getTreeState(true).getStashes().get(0)).getCommitId(), panel.requireSingleSelection(), false,
                        repoView.getCommits(), repoView.getFileTree(), dialogs)));
        // Drop of the stashes and rename of the one stash selected in the branches view, and Stash
        // Selection of the files selected in the files pane, as the log window registers them.
        registerBase(CommandIds.stashDrop, new PanelRepoAction(panel, context, c -> !panel.getTreeState(true).getStashes().isEmpty(),
                c -> StashOperations.dropStashes(panel.getTreeState(true).getStashes(), panel.requireSingleSelection(), repoView.getFileTree(), dialogs)));
        registerBase(CommandIds.stashRename, new PanelRepoAction(panel, context, c -> panel.getTreeState(true).getStashes().size() == 1, c -> {
            final StashData stash = (StashData) panel.getTreeState(true).getStashes().get(0);
            StashOperations.renameStash(stash.getCommitId(), panel.requireSingleSelection(), stash.getMessage(), repoView.getStatus(), repoView.getFileTree(), dialogs);
        }));
        registerBase(CommandIds.stashSaveSelection, new PanelRepoAction(panel, context, new StashListAction(repoView)));
        // Submodule > Initialize of the selected repository, as the log window registers it.
        registerBase(CommandIds.submoduleInit, new PanelRepoAction(panel, context, new SubmoduleInitAction(repoView, repositoryContext.getMenuSetup().getLabels(), fetchTracker)));
        // The other submodule, subtree, LFS and garbage collection actions, as the log window registers them.
        registerBase(CommandIds.submoduleRegister, new PanelRepoAction(panel, context,
                new ManageSubmoduleAction(repoView, (ContextDelegate) contextDelegate, repositoryContext.getTaskRunner(), fetchTracker)));
        registerBase(CommandIds.submoduleSync, new PanelRepoAction(panel, context, new SyncSubmoduleAction(repoView, repositoryContext.getMenuSetup().getLabels())));
        registerBase(CommandIds.submoduleReset, new PanelRepoAction(panel, context, new SubmoduleResetHandler(repoView)));
        registerBase(CommandIds.submoduleDeactivate, new PanelRepoAction(panel, context, new SubmoduleDeactivateAction(repoView)));
        registerBase(CommandIds.submoduleDeinit, new PanelRepoAction(panel, context, new SubmoduleDeinitAction(repoView)));
        registerBase(CommandIds.submoduleUnregister, new PanelRepoAction(panel, context, new UnregisterSubmoduleAction(repoView)));
        registerBase(CommandIds.subtreeAdd, new PanelRepoAction(panel, context, new LogSubtreeAddAction(repoView, repositoryContext.getTaskRunner())));
        registerBase(CommandIds.subtreeMerge, new PanelRepoAction(panel, context, new SubtreeMergeAction(repoView)));
        registerBase(CommandIds.lfsInstall, new PanelRepoAction(panel, context, new LfsInstallAction(repoView)));
        registerBase(CommandIds.lfsPrune, new PanelRepoAction(panel, context, new LfsPruneAction(repoView)));
        registerBase(CommandIds.lfsTrack, new PanelRepoAction(panel, context, new LfsSelectedFilesAction(repoView)));
        registerBase(CommandIds.lfsLock, new PanelRepoAction(panel, context, new LfsLockAction(repoView, false)));
        registerBase(CommandIds.lfsUnlock, new PanelRepoAction(panel, context, new LfsLockAction(repoView, true)));
        registerBase(CommandIds.localGc, new PanelRepoAction(panel, context, new LocalGcAction(repoView)));
        // Bisect of the selected repository, enabled as the log window's NodeAction family checks its state.
        registerBase(CommandIds.bisectStart, new PanelRepoAction(panel, context, c -> c.getFileNode() != null && Bisect.canStart(c.getFileNode()),
                c -> Bisect.start(c.getFileNode(), repoView)));
        registerBase(CommandIds.bisectGood, new PanelRepoAction(panel, context, c -> bisectState(c) != null && bisectState(c).isTestable(null),
                c -> Bisect.markGood(null, c.getFileNode(), repoView)));
        registerBase(CommandIds.bisectBad, new PanelRepoAction(panel, context, c -> bisectState(c) != null && bisectState(c).isCandidate(null),
                c -> Bisect.markBad(null, c.getFileNode(), repoView)));
        registerBase(CommandIds.bisectExit, new PanelRepoAction(panel, context, c -> bisectState(c) != null, c -> Bisect.reset(c.getFileNode(), repoView)));
        // Remote > Pull, Fetch, Fetch More, Push and Push To of the selected repository, with the
        // actions the log window registers for them.
        final NodeListener workers = repositoryContext.getServices().getWorkerPool();
        registerBase(CommandIds.fetch, new PanelRepoAction(panel, context, new FetchDialogAction(repoView, fetchTracker, repositoryContext.getEventStore(),
                repositoryContext.getMetrics(), repositoryContext.getUiSettings(), configManager, workers)));
        registerBase(CommandIds.remoteFetch, new PanelRepoAction(panel, context, new RemoteFetchAction(repoView, fetchTracker, repositoryContext.getEventStore(),
                repositoryContext.getMetrics(), repositoryContext.getUiSettings(), configManager, workers)));
        registerBase(CommandIds.remoteFetchMore, new PanelRepoAction(panel, context, new RemoteFetchMoreAction(repoView)));
        final PushToRemoteHandler push = new PushToRemoteHandler((ContextDelegate) contextDelegate, repoView, repositoryContext.getEventStore(), configManager);
        registerBase(CommandIds.push, new PanelRepoAction(panel, context, c -> push.isVisible(c) && push.isEnabled(c), push::push));
        registerBase(CommandIds.pushTo, new PanelRepoAction(panel, context, push));
        // Commit of the selected repository through the commit dialog; Commit & Push pushes as Push does.
        registerBase(CommandIds.commit, new CommitDialogAction(panel, comparison, repoView, push));
        // The branch, tag, remote, git-flow, subtree and commit actions that the menus of the
        // Branches view and the journal name (MenuFactory.collectMainActions, collectFileActions),
        // registered as the log window registers them, on the tab's selection: the refs selected
        // in the Branches view, the commits selected in the journal.
        final PushedCommitsChecker pushed = new PushedCommitsChecker(dialogs);
        final RewriteResultListener edited = new NoOpSelectionListener(dialogs);
        registerBase(CommandIds.branchAdd, new ViewRefAction(panel, repoView));
        registerBase(CommandIds.branchAddTag, new CommitLinkAction(panel, repoView));
        registerBase(CommandIds.copyCommitMessage, CopyActions.commitMessage(panel, repoView.getDisplay()));
        registerBase(CommandIds.copyId, CopyActions.hash(panel, repoView.getDisplay()));
        registerBase(CommandIds.editCommitMessage, new EditCommitMessageAction(panel, repoView, edited, pushed));
        registerBase(CommandIds.editCommitAuthor, new EditAuthorDialog(panel, repoView, edited, pushed));
        registerBase(CommandIds.squashCommits, new SquashCommitsCommand(panel, repoView, edited, pushed, repositoryContext.getRepositoryState()));
        registerBase(CommandIds.branchRename, new PanelRepoAction(panel, context, new RenameBranchAction(repoView)));
        registerBase(CommandIds.branchDelete, new PanelRepoAction(panel, context, new BranchDeleteAction(nodeViewer, repoView)));
        registerBase(CommandIds.branchSetTracking, new PanelRepoAction(panel, context, new SetTrackingAction(repoView)));
        registerBase(CommandIds.branchResetTracking, new PanelRepoAction(panel, context, new StopTrackingAction(repoView)));
        registerBase(CommandIds.remoteCopyUrl, new PanelRepoAction(panel, context, new RemoteCopyUrlAction(repoView)));
        registerBase(CommandIds.remoteRename, new PanelRepoAction(panel, context, new RemoteRenameAction(repoView)));
        registerBase(CommandIds.remoteDelete, new PanelRepoAction(panel, context, new RemoteDeleteAction(repoView, repositoryContext.getCredentialStore())));
        registerBase(CommandIds.remoteProperties, new PanelRepoAction(panel, context, new RemotePropertiesAction(repoView, repositoryContext.getContext().getStatusModel())));
        registerBase(CommandIds.setDepth, new PanelRepoAction(panel, context, new SetDepthAction(repoView)));
        registerBase(CommandIds.subtreeSplit, new PanelRepoAction(panel, context, new BranchCompareAction(repoView)));
        registerBase(CommandIds.subtreeReset, new PanelRepoAction(panel, context, new SubtreeResetAction(repoView)));
        registerBase(CommandIds.flowHotfixStart, new PanelRepoAction(panel, context, new FlowHotfixStartAction(repoView)));
        registerBase(CommandIds.flowHotfixFinish, new PanelRepoAction(panel, context, new FlowHotfixFinishAction(repoView)));
        registerBase(CommandIds.flowReleaseFinish, new PanelRepoAction(panel, context, new FlowReleaseFinishAction(repoView)));
        registerBase(CommandIds.flowReleaseStart, new PanelRepoAction(panel, context, new FlowReleaseStartAction(repoView)));
        registerBase(CommandIds.flowIntegrateDevelop, new PanelRepoAction(panel, context,
                new FlowIntegrateDevelopAction(new LfsConfig((ContextDelegate) contextDelegate, repoView), repoView)));
        // Window > Show Log Window: the log window of the selected repository, as the log window's
        // Show Working Tree Window opens this one.
        registerBase(CommandIds.logRepository, new PanelRepoAction(panel, context, c -> c.getFileNode() != null,
                c -> repositoryContext.getFileLoader().loadFile(c.getFileNode().getPath(), RepositoryViewKind.log, false)));
        // Git-Flow, merge and rebase of the selected repository, run with the tab's context as the
        // log window runs them with its own.
        registerBase(CommandIds.flowConfigure, new PanelRepoAction(panel, context, new GitFlowConfigureAction(repoView)));
        registerBase(CommandIds.flowFeatureStart, new PanelRepoAction(panel, context, new FlowFeatureStartAction(repoView)));
        registerBase(CommandIds.flowFeatureFinish, new PanelRepoAction(panel, context, new FlowFeatureFinishAction(repoView, new LfsAccess(null, repoView))));
        final MergeActions mergeActions = new MergeActions(repoView);
        // Merge..., Cherry-Pick... and Revert... open the choosers of the selected repository's commits, as the
        // Mercurial project window's do; the Branches view merges its selected branch, the Outgoing view
        // cherry-picks and reverts its selected commits.
        registerBase(CommandIds.merge, new PanelRepoAction(panel, context, c -> c.getFileNode() != null, c -> mergeActions.chooseAndMerge(panel.requireSingleSelection())));
        final JournalStore journal = node -> () -> repositoryContext.findQueue(node);
        registerBase(CommandIds.cherryPick, new CherryPickDialogAction(panel, journal, repoView.getChooserContext(), repoView));
        registerBase(CommandIds.revert, new RevertHost(panel, journal, repoView.getChooserContext(), repoView));
        registerTertiary(CommandIds.revert, new BranchCheckoutAction(panel, repoView));
        registerSecondary(CommandIds.merge, new PanelRepoAction(panel, menuContext, new MergeActionHandler(mergeActions, repoView)));
        final RebaseContext rebaseContext = new RebaseContext() {
            @NotNull
            @Override
            public TaskOptions getOptions() {
                return TaskOptions.forKey("git.rebase", repoView.getBranches());
            }

            @NotNull
            @Override
            public String getDisplayName() {
                final ModelNode repository = panel.getSingleSelection();
                return repository != null ? String.valueOf(repository.getPath().getFileName()) : "";
            }
        };
        // Continue, Skip and Abort of a stopped rebase, registered as the log window registers them,
        // then handed to Rebase HEAD To...
        final ActionBase rebaseContinue = new PanelRepoAction(panel, context, new RebaseActionHandler(null, repoView));
        final ActionBase rebaseSkip = new PanelRepoAction(panel, context, SkipPatchAction.createSkipConfirm(repoView));
        final ActionBase branchAbort = new PanelRepoAction(panel, context, new BranchAbortAction(repositoryContext.getMenuSetup().getLabels(), repoView));
        registerBase(CommandIds.rebaseContinue, rebaseContinue);
        registerBase(CommandIds.rebaseSkip, rebaseSkip);
        registerBase(CommandIds.branchAbort, branchAbort);
        // Rebase HEAD To... opens the chooser of the commit HEAD goes onto (the fixups form), Rebase to HEAD... that of the commits put onto HEAD.
        final GitRebaseDialogAction rebase = GitRebaseDialogAction.createWithFixups(repoView, repoView.getChooserContext(), rebaseContext, rebaseContinue, rebaseSkip, branchAbort);
        registerBase(CommandIds.rebaseHeadTo, new PanelRepoAction(panel, context, rebase::isEnabled, rebase::perform));
        final GitRebaseDialogAction rebaseToHead = GitRebaseDialogAction.create(repoView, repoView.getChooserContext(), rebaseContext);
        registerBase(CommandIds.rebaseToHead, new PanelRepoAction(panel, context, rebaseToHead::isEnabled, rebaseToHead::perform));
        // Rebase Interactive From... the one commit selected in the journal or the Branches view.
        final InteractiveRebaseCommand rebaseInteractive = new InteractiveRebaseCommand(panel, repoView, configManager, rebaseContext);
        registerBase(CommandIds.rebaseInteractive, new PanelRepoAction(panel, context, rebaseInteractive::isEnabled, rebaseInteractive::perform));
        // The actions on the repositories selected in the tree, as registerViews registers them in
        // the Mercurial project window.
        final StatusActions status = new StatusActions(tab.getOwner(), repositoryContext.getServices(), RepositoryViewKind.main);
        registerBase(CommandIds.repositoryAddGroup, new RepositoryAddGroupAction(panel, status, dialogs));
        registerBase(CommandIds.worktreeAdd, new PanelRepoAction(panel, context, new WorktreeAddAction(status, repoView)));
        registerBase(CommandIds.worktreeRemove, new PanelRepoAction(panel, context, new WorktreeRemoveAction(status, repoView)));
        registerBase(CommandIds.worktreePrune, new PanelRepoAction(panel, context, new WorktreePruneAction(status, repoView)));
        registerBase(CommandIds.repositorySearch, new RepositorySearchAction(panel, status, taskQueue,
                repositoryContext.getServices().getLogService().getConfigManager().getUiContext(), dialogs));
        registerBase(CommandIds.repositorySelectObsolete, new RemoveObsoleteRepositoriesAction(fileTable.getView(), status.getState()));
        registerBase(CommandIds.repositoryClose, new RepositoryCloseAction(panel, status));
        registerMain(CommandIds.repositoryFavorite, new RepositoryFavoriteAction(panel, status));
        registerMain(CommandIds.repositoryOpen, new RepositoryOpenAction(panel, status));
        registerMain(CommandIds.repositoryOpenInNewWindow, new RepositoryOpenInNewWindowAction(panel, status, tab.getOwner(), RepositoryViewKind.main, () -> false));
        registerMain(CommandIds.repositoryRemove, new RepositoryRemoveAction(panel, status, context, dialogs));
        registerMain(CommandIds.repositoryRename, new RepositoryRenameAction(panel, status, dialogs));
        // The Changes view's actions, the views and perspectives of the Window menu, the Branches
        // view's sort actions, New Window and Close, bound as registerViews and HgActionRegistry
        // bind them in the Mercurial project window.
        changesTab.bindPreferences(baseRegistry, registry);
        changesTab.bindActions(baseRegistry, registry);
        registerBase(CommandIds.previewRefresh, changesTab.createLineNavigator());
        changesTab.bindView(dialogs, baseRegistry, registry);
        registerBase(CommandIds.previewUndo, new UndoPreviewAction(changesTab.getChangeSet()));
        registerBase(CommandIds.previewCompareHeadVsIndex, changesTab.compareAction(CompareModes.HEAD_VS_INDEX));
        registerBase(CommandIds.previewCompareIndexVsWT, changesTab.compareAction(CompareModes.INDEX_VS_WORKING_TREE));
        registerBase(CommandIds.previewCompareAutomatic, changesTab.compareAction(null));
        changesTab.bindFilter("git.compactChanges", repositoryContext.getRepositoryContext().getPreferences(), baseRegistry, registry);
        registerBase(CommandIds.windowLayoutSetMain, layout.layoutAction("main"));
        registerBase(CommandIds.windowLayoutSetReview, layout.layoutAction("review"));
        registerBase(CommandIds.windowMaximizeRestore, layout.maximizeRestoreAction());
        registerBase(CommandIds.windowHideView, layout.hideViewAction());
        registerBase(CommandIds.windowDirectories, layout.viewAction("directories"));
        registerBase(CommandIds.windowBranches, layout.viewAction("branches"));
        registerBase(CommandIds.windowFiles, layout.viewAction("files"));
        registerBase(CommandIds.windowChanges, layout.viewAction("changes"));
        registerBase(CommandIds.windowJournal, layout.viewAction("outgoing"));
        registerBase(CommandIds.windowCommit, layout.viewAction("message"));
        registerBase(CommandIds.windowOutput, layout.viewAction("output"));
        nodeViewer.load(this::registerBase, baseRegistry);
        registerBase(CommandIds.newWindow, repositoryContext.getNewWindowAction());
        registerBase(AppWindow.closeCommand, tab.getOwner().createCloseAction());
        // Repository > Add or Create, Settings and Edit Git Config, as the main window registers them.
        registerBase(CommandIds.repositoryAdd, new RepositoryAddAction(tab.getOwner(), panel, repositoryContext.getCommandRegistry()));
        final MainSettings settings = repositoryContext.getContext().getRepository();
        registerBase(CommandIds.repositorySettings, new PanelRepoAction(panel, context, EditGitConfigAction.create(repositoryContext.getCreateView(), settings.getGitSettings(), tab, repoView)));
        registerBase(CommandIds.repositoryEditConfig, new PanelRepoAction(panel, context, EditGitConfigAction.create(repositoryContext.getCreateView(), settings.getGitSettings(), tab, repoView)));
        registerBase(CommandIds.repositoryEditConfigUser, new PanelRepoAction(panel, context, EditGitConfigAction.createForRepository(repositoryContext.getCreateView(), settings.getGitSettings(), tab, repoView)));
        // Edit > Copy Name, Copy Path, Copy Relative Path of the files selected in the files pane.
        registerBase(CommandIds.copyName, copyFiles(panel, repoView, DataSource::getName));
        registerBase(CommandIds.copyPath, copyFiles(panel, repoView, source -> source.getLocalPath().toString()));
        registerBase(CommandIds.copyRelativePath, copyFiles(panel, repoView, DataSource::getRelativePath));
        // File > Blame of the one committed file selected in the files pane, at HEAD.
        final FileOperations fileOperations = new LogFileOperations(taskQueue, repositoryContext, comparison, ProgressDisplay.DEFAULT);
        registerBase(CommandIds.annotate, new PanelRepoAction(panel, context, c -> c.getFileSelection().getFiles().size() == 1 && c.getFileNode().getHeadCommit() != null
                && !FileStatus.setOf(FileStatus.UNTRACKED, FileStatus.ADDED).contains(c.getFileSelection().getFiles().get(0).getStatus()),
                c -> fileOperations.annotate(c.getFileNode(), c.getFileSelection().getFiles().get(0).getFile().getPath(), c.getFileNode().getHeadCommit())));
        // Edit > Select Committable Files and Select Directory select rows of the files pane, as the Mercurial project window's Select Directory does.
        registerBase(CommandIds.selectCommittableFiles, new PanelRepoAction(panel, context, c -> c.getFileNode() != null,
                c -> SelectDirectoryAction.select(((ToolbarBinder) toolbarState).getTable(), true)));
        registerBase(CommandIds.selectDirectory, new PanelRepoAction(panel, context, c -> c.getFileSelection().hasFiles(),
                c -> SelectDirectoryAction.select(((ToolbarBinder) toolbarState).getTable(), false)));
        // Edit > Filter Files of the files pane, as the Mercurial project window filters its files;
        // File > Open of the files selected there, as the main window opens them.
        registerBase(CommandIds.filterFiles, HgRepositoriesView.filterAction(((ToolbarBinder) toolbarState)::getTable));
        registerBase(CommandIds.open, new PanelRepoAction(panel, context, c -> c.getFileSelection().hasFiles(), c -> c.getFileSelection().getFiles()
                .forEach(file -> OpenActions.open(((DataSource) file.getFile()).getLocalPath(), repoView))));
        // The View menu's toggles of the files pane: each flips the stored filter, which the pane shows again.
        final FileFilterState files = (FileFilterState) filterState;
        registerToggle(CommandIds.viewRecursive, panel, files, ViewOptions::isRecursive, ViewOptions::setRecursive);
        registerToggle(CommandIds.viewUnchanged, panel, files, ViewOptions::isShowUnchangedFiles, ViewOptions::setShowUnchangedFiles);
        registerToggle(CommandIds.viewUnversioned, panel, files, ViewOptions::isShowUnversionedFiles, ViewOptions::setShowUnversionedFiles);
        registerToggle(CommandIds.viewIgnored, panel, files, ViewOptions::isShowIgnoredFiles, ViewOptions::setShowIgnoredFiles);
        registerToggle(CommandIds.viewUnchangedAssumed, panel, files, ViewOptions::isShowUnchangedAssumed, ViewOptions::setShowUnchangedAssumed);
        registerToggle(CommandIds.viewSkipped, panel, files, ViewOptions::isShowSkipped, ViewOptions::setShowSkipped);
        registerToggle(CommandIds.viewRenameSource, panel, files, ViewOptions::isShowRenameSources, ViewOptions::setShowRenameSources);
        registerToggle(CommandIds.viewFromSubmodules, panel, files, ViewOptions::isFromSubmodules, ViewOptions::setFromSubmodules);
        // The tab's actions are named in its context menus as in the menu bar.
        for (ResultSink sink : new ResultSink[] {baseRegistry, secondaryRegistry, tertiaryRegistry}) {
            for (ActionRegistration entry : sink.entries()) {
                if (entry.getAction().getText() == null) {
                    entry.getAction().setText(registry.getLabel(entry.getKey()));
                }
            }
        }
    }

    /** Copies the texts of the files selected in the files pane to the clipboard, one a line. */
    @NotNull
    private ActionBase copyFiles(@NotNull BranchPanelModel panel, @NotNull RepoView repoView, @NotNull Function<DataSource, String> text) {
        return new PanelRepoAction(panel, context, c -> !c.getFileSelection().getFiles().isEmpty(), c -> {
            final StringJoiner lines = new StringJoiner("\n");
            for (CommitFileEntry file : c.getFileSelection().getFiles()) {
                lines.add(text.apply((DataSource) file.getFile()));
            }
            CopyActions.copy(repoView.getDisplay(), lines.toString());
        });
    }

    /** Stage, Unstage or Discard of the files selected in the files pane, enabled while one of them has changes. */
    @NotNull
    private ActionBase onChanges(@NotNull BranchPanelModel panel, @NotNull AbstractRepoAction action) {
        return new PanelRepoAction(panel, context, c -> c.getFileSelection().getChangeCount() > 0 && action.isEnabled(c), action::perform);
    }

    /** A View toggle: flips the option of the stored filter, takes it over and shows the files again. */
    private void registerToggle(@NotNull Action key, @NotNull BranchPanelModel panel, @NotNull FileFilterState files,
                                @NotNull Predicate<ViewOptions> shown, @NotNull BiConsumer<ViewOptions, Boolean> show) {
        final ActionBase[] toggle = new ActionBase[1];
        toggle[0] = new PanelRepoAction(panel, context, c -> true, c -> {
            final ViewOptions stored = files.getSource();
            show.accept(stored, !shown.test(stored));
            files.updateFilter(stored);
            toggle[0].setChecked(shown.test(stored));
            panel.refresh();
        });
        toggle[0].setCheckable(true);
        toggle[0].setChecked(shown.test(files.getOptions()));
        registerBase(key, toggle[0]);
    }

    /** The bisect in progress in the selected repository, null when none runs. */
    private static BisectState bisectState(@NotNull ActionContext context) {
        return context.getFileNode() != null ? Bisect.getState(context.getFileNode()) : null;
    }

    @NotNull
    public ActionContext getContext() {
        return context;
    }

    /**
     * The context whose actions the tab's menus show.
     */
    @NotNull
    public ActionMap getMenuRoot() {
        return mainRegistry;
    }

    /** The context of the branches view's menus. */
    @NotNull
    public ActionContext getMenuContext() {
        return menuContext;
    }

    /** The context of the outgoing view's menus. */
    @NotNull
    public ActionContext getFileContext() {
        return fileContext;
    }

    /** The context the review annotations of the branches view run their actions in. */
    @NotNull
    public ActionContext getState() {
        return menuContext;
    }

    /**
     * Creates the tab's actions for the configured tools.
     */
    @NotNull
    public List<ToolAction> getItems(@NotNull ToolConfig tools, @NotNull RepositoryTab tab) {
        for (ToolAction item : items) {
            item.dispose();
        }
        items.clear();
        for (FileOpenSpec spec : tools.getTools()) {
            items.add(tab.createToolAction(spec));
        }
        return Collections.unmodifiableList(items);
    }

    /**
     * The tool actions created last.
     */
    @NotNull
    public Collection getItems() {
        return Collections.unmodifiableList(items);
    }

    public void dispose() {
        for (ToolAction item : items) {
            item.dispose();
        }
        items.clear();
    }
}
