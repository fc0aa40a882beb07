/*
 * Builds the log window's actions. The constructor puts window, layout, pane, copy and repository
 * commands into the main action container under their command ids, binds the Changes view's
 * actions into the same container, and finally lets the branches graph add its own actions through
 * putAction. A second map, menuActions, holds other actions for UPDATE, CLOSE_BRANCH and MERGE and
 * is what getActionMap returns to HgLogView.bindActions. Factory methods build the context menu,
 * the toolbar definition and the command handler over this registry, and the layout and pane
 * actions drive the LogSashLayout directly.
 */
package norterex;

import java.util.function.BiConsumer;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

final class LogActionRegistry extends ActionRegistryBase {
    private final ActionGroup revisionSet;
    private final ResultSink menuActions;
    private final MenuSetup menuItems;

    public LogActionRegistry(@NotNull final ViewState viewState, final WindowHost window, final LogSelectionModel selection, @NotNull final FilterRequest filterRequest, final HistoryContext context, final ViewHost host, @NotNull final CommitListView changesView, @NotNull final WatchListener watcher, @NotNull final LogSashLayout tabs, @NotNull final OutputLog outputPanel, @NotNull final ChooserTreeModel logModel, @NotNull final ToolbarToggleAction toolbarProvider, final ToolMenuPopulator menuPopulator, final RefGraph bindings) {
        super(context.getMenuSetup().getActions(), context.getHelpTopic());
        // The display is used by the two copy actions.
        final Display display = window.getShell().getDisplay();
        menuItems = context.getMenuSetup();
        revisionSet = context.getRevisionActions();
        final DialogParent dialogParent = host.getDialogParent();
        final MenuSetup menuSetup = context.getMenuSetup();
        final UiContext uiContext = context.getSettingsHub().getUiSettings().getUiContext();
        this.putAction(ToolsMenuAction.ID, new ToolsMenuAction(new RepoTreeView(this.getContainer(), menuSetup.getLabels(), menuPopulator), uiContext, dialogParent));
        this.putAction(CommandIds.TOOLBAR_SETTINGS, new ToolbarSettingsTask(revisionSet, "settings.log.toolbar.hg", this.getActionBase(), menuSetup.getActions(), uiContext, context.getSettingsStore(), dialogParent));
        this.putAction(AppWindow.closeCommand, window.createCloseAction());
        // Full screen is registered only where it is supported, and the Application action on
        // every platform except macOS.
        if (AppWindow.fullScreenSupported) {
            this.putAction(AppWindow.fullScreenCommand, window.createFullScreenAction());
        }
        this.putAction(AppWindow.maximizeCommand, window.createMaximizeAction());
        this.putAction(AppWindow.minimizeCommand, window.createMinimizeAction());
        if (!UiPlatform.isMac()) {
            this.putAction(CommandIds.APPLICATION, new ApplicationAction(context.getHistoryRoot()));
        }
        this.putAction(CommandIds.COMMIT_CALLBACK, new CommitCallbackAction(viewState, watcher));
        this.putAction(CommandIds.SHOW_MAIN, new ShowMainTask(viewState, context.getWindowManager(), false));
        this.putAction(CommandIds.CHANGE_PHASE, new ChangePhaseAction(viewState, host));
        this.putAction(CommandIds.COPY_HASH, CopyTextAction.hashCopier(viewState, display));
        this.putAction(CommandIds.COPY_BRANCH, CopyTextAction.branchCopier(viewState, display));
        this.putAction(CommandIds.FILTER, filterRequest.getFilterTarget());
        changesView.bindModel(this.getContainer(), this.getContext());
        changesView.updateEnabledFor("hg.log.compactChanges", context.getSettingsHub().getCompact(), this.getContainer(), this.getContext());
        changesView.bindNeighbors(this.getContainer(), this.getContext());
        changesView.bindAll(dialogParent, this.getContainer(), this.getContext());
        this.putAction(CommandIds.COMMIT_OPERATION, new CommitOperationAction(viewState, context.getCommitSource(), host.getOperationHost(), host.getRepoSettings()));
        // Show Changes brings up the Changes view, which shows the selected file's change in the
        // commit.
        this.putAction(CommandIds.showChanges, new HistoryAction<ViewState>(viewState) {
            {
                // Computes the enabled state as soon as the action is created.
                updateState();
            }

            @Override
            protected boolean isEnabledFor(@NotNull final ViewState state) {
                // Enabled only while the view state has a current file.
                return state.getCurrentFile() != null;
            }

            @Override
            protected void runOn(@NotNull final ViewState state) {
                tabs.showPane("changes");
            }
        });
        this.putAction(CommandIds.TOGGLE_TOOLBAR, toolbarProvider);
        this.putAction(CommandIds.LAYOUT_MAIN, getLayoutAction(tabs, "main"));
        this.putAction(CommandIds.LAYOUT_REVIEW, getLayoutAction(tabs, "review"));
        this.putAction(CommandIds.MAXIMIZE_PANEL, getMaximizeAction(tabs));
        this.putAction(CommandIds.HIDE_PANEL, getHideAction(tabs));
        this.putAction(CommandIds.SHOW_BRANCHES, getPanel(tabs, "branches"));
        this.putAction(CommandIds.SHOW_GRAPH, getPanel(tabs, "graph"));
        this.putAction(CommandIds.SHOW_DETAILS, getPanel(tabs, "details"));
        this.putAction(CommandIds.SHOW_FILES, getPanel(tabs, "files"));
        this.putAction(CommandIds.SHOW_OUTPUT, getPanel(tabs, "output"));
        this.putAction(CommandIds.SHOW_CHANGES, getPanel(tabs, "changes"));
        this.putAction(CommandIds.UPDATE, new UpdateAction(viewState, host));
        this.putAction(CommandIds.CLOSE_BRANCH, new CloseBranchAction(viewState, host));
        this.putAction(CommandIds.ADD_TAG, new AddTagAction(viewState, host));
        this.putAction(CommandIds.MERGE, new MergeBranchAction(viewState, host));
        this.putAction(CommandIds.CHERRY_PICK, new CherryPickAction(viewState, host));
        this.putAction(CommandIds.BACKOUT, new BackoutAction(viewState, host));
        this.putAction(CommandIds.REBASE_HEAD, new RebaseHeadAction(viewState, host, logModel));
        this.putAction(CommandIds.REBASE_TO_HEAD, new RebaseToHeadAction(viewState, host, logModel));
        final MoveBookmarkAction moveBookmark = new MoveBookmarkAction(viewState, host);
        // No menu of the window offers the command, so its item is labelled here.
        moveBookmark.setText("Move Bookmark...");
        this.putAction(CommandIds.MOVE_BOOKMARK, moveBookmark);
        this.putAction(CommandIds.OUTPUT, outputPanel.create());
        this.putAction(CommandIds.STRIP, new StripCommitCommand(viewState, host));
        // menuActions must exist before registerAction, which writes into it, so the three
        // registerAction calls follow this line.
        this.menuActions = new ResultSink(this.getActionBase());
        // UPDATE, CLOSE_BRANCH and MERGE already have putAction entries above; these add different
        // action classes under the same ids in menuActions only.
        this.registerAction(CommandIds.UPDATE, new SwitchAction(viewState, host));
        this.registerAction(CommandIds.CLOSE_BRANCH, new CommitQueryAction(viewState, host));
        this.registerAction(CommandIds.MERGE, new CheckoutCommitAction(viewState, host));
        // Runs last, so the branches graph registers its actions after all of this registry's own.
        bindings.load((BiConsumer<Action, ActionBase>) this::putAction, this.getContainer());
    }

    /**
     * Returns menuActions, built over the action base, rather than the main container.
     */
    public ActionMap getActionMap() {
        return menuActions;
    }

    @NotNull
    public MenuProvider createMenu() {
        return new LogMenuDefinition(this, this.getActionBase());
    }

    @NotNull
    public MenuProvider createToolbar() {
        return new ToolbarSetup(this, this.getActionBase());
    }

    public void bindChangesTo(final CommitListView changesView) {
        menuItems.bind(changesView, this.getActionBase());
    }

    public void bindOutputTo(final OutputLog outputLog) {
        // A group holding only the OUTPUT command is bound to the output log.
        final ActionGroup group = new ActionGroup();
        group.add(CommandIds.OUTPUT);
        outputLog.bind(group, this.getActionBase());
    }

    public ActionGroup getRevisionSet() {
        return revisionSet;
    }

    @NotNull
    public CommandHandler createCommandHandler() {
        return new LogCommandHandler(this);
    }

    /** Switches the sash layout to the named layout ("main" or "review"). */
    @NotNull
    private static ActionBase getLayoutAction(@NotNull final LogSashLayout tabs, @NotNull final String name) {
        return new ActionBase(name) {
            {
                // the perspectives are one radio group, the shown one marked
                setRadio(true);
            }

            @Override
            protected boolean isChecked() {
                // Checked when the name's layout is the one shown. Example: "review" is checked
                // while the alternate layout is shown, and "main" is checked while it is not,
                // because false == false.
                return "review".equals(name) == tabs.isAlternateShown();
            }

            @Override
            protected void execute() {
                tabs.showLayout(name);
            }
        };
    }

    @NotNull
    private static ActionBase getMaximizeAction(@NotNull final LogSashLayout tabs) {
        return new ActionBase("Maximize/Restore View") {
            @Override
            protected void execute() {
                tabs.toggleMaximized();
            }
        };
    }

    @NotNull
    private static ActionBase getHideAction(@NotNull final LogSashLayout tabs) {
        return new ActionBase("Hide View") {
            @Override
            protected void execute() {
                tabs.hideFocused();
            }
        };
    }

    /** Shows and focuses the panel of the id. */
    @NotNull
    private static ActionBase getPanel(@NotNull final LogSashLayout tabs, @NotNull final String id) {
        return new ActionBase(id) {
            @Override
            protected void execute() {
                tabs.showPane(id);
            }
        };
    }

    /**
     * Adds to menuActions, not to the main action container; an action without a text of its own
     * is labelled as the window's menus label its command.
     */
    private void registerAction(@NotNull final Action id, @NotNull final ActionBase action) {
        menuActions.register(id, action, getContext());
    }
}
