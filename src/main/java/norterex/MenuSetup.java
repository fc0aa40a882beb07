/*
 * Builds one menu bar and applies it to windows. The constructor registers every item against a
 * single ActionRegistry. It adds the top-level menus in a fixed sequence, then makes bar-wide
 * additions. Last, it captures a key-to-label map for the "log" context. Both run overloads fill a
 * fresh MenuParams through a ParamsFiller and put the tools populator under "tools". One then
 * executes the bar against an ActionMap; the other installs it on an SWT Shell. bind later adds
 * toolbar items and appends context entries to the Changes menu that the constructor kept.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class MenuSetup {
    /**
     * Every menu built here registers its items against this one registry. getActions exposes it,
     * and the label map is built from it.
     */
    private final ActionRegistry actions = new ActionRegistry();
    private final MenuBar menuBar = new MenuBar();
    /**
     * A lookup into the map that the constructor captures.
     */
    private final LabelResolver labels;
    /**
     * Kept so that bind can append context-menu entries to the Changes menu after construction.
     */
    private final Menu changesMenu;

    /**
     * All menu building happens here. getActions, getLabels, run and bind only use what this
     * leaves behind.
     */
    public MenuSetup() {
        // Top-level menus are handed to the bar in this sequence. The Changes and Commits menus
        // are made later through MenuBar.addMenu instead.
        this.menuBar.add(MenuFactory.buildRepositoriesMenu(this.actions, true));
        this.menuBar.add(this.createCommitMenu(this.actions));
        this.menuBar.add(this.createLogMenu(this.actions));
        this.menuBar.add(MenuFactory.buildBranchMenu(this.actions));
        this.menuBar.add(MenuFactory.buildIndexMenu(this.actions));
        this.menuBar.add(MenuFactory.buildGitActionsMenu(this.actions, true));
        this.menuBar.add(MenuFactory.buildFileMenu(this.actions, true));
        this.menuBar.add(this.createToolsMenu());
        this.menuBar.add(this.createPullRequestMenu(this.actions));
        this.menuBar.add(this.createWindowMenu(this.actions));
        this.menuBar.add(MenuFactory.buildHelpMenu(this.actions));
        this.menuBar.add(MenuFactory.buildDebugMenu(this.actions));
        // Called after all the add calls above. The returned menu is stored for bind.
        this.changesMenu = this.createChangesMenu(this.menuBar, this.actions);
        // These helpers take the whole bar instead of one menu. They run after every menu above
        // has been added to it.
        MenuFactory.addObsoleteRepositoriesAction(this.menuBar, this.actions);
        MenuFactory.addBranchSortItems(this.menuBar, this.actions);
        this.addCommitsMenu(this.menuBar, this.actions);
        MenuFactory.addRepositoryViewItems(this.menuBar, this.actions);
        // Built last, so every menu and item added above exists when the map for the "log" context
        // is made.
        Map<String, String> map = LabelMaps.create(this.menuBar, this.actions, "log");
        // The lambda captures the map, so each resolve is a plain key lookup into it.
        this.labels = key -> map.get(key);
    }

    public ActionRegistry getActions() {
        return this.actions;
    }

    /**
     * Each call builds new parameters. The filler writes its entries first, and then the populator
     * is stored under "tools", the same name as the section that createToolsMenu adds.
     */
    public void run(@NotNull ActionMap context, @NotNull ToolMenuPopulator populator, @NotNull ParamsFiller filler) {
        MenuParams params = new MenuParams();
        filler.fill(params);
        params.put("tools", populator);
        // The filler's key is read only after fill has run.
        this.menuBar.execute(context, params, filler.getKey());
    }

    /** Like run, for a window being built that is not the active one yet. */
    public void run(@NotNull org.eclipse.swt.widgets.Shell shell, @NotNull ActionMap context, @NotNull ToolMenuPopulator populator, @NotNull ParamsFiller filler) {
        // The parameter setup matches the other overload. Only the final call differs: it installs
        // the bar on the given shell.
        MenuParams params = new MenuParams();
        filler.fill(params);
        params.put("tools", populator);
        this.menuBar.install(shell, context, params, filler.getKey());
    }

    public LabelResolver getLabels() {
        return this.labels;
    }

    /**
     * Each call creates its own Toolbar and applies the defaults to it. Items reach the Changes
     * menu only through the visitor callbacks below.
     */
    public void bind(ItemProvider provider, ActionMap context) {
        Toolbar toolbar = new Toolbar();
        ToolbarDefaults.apply(toolbar);
        // The provider drives the visitor. For each visit, toolbar items are added with the given
        // context, and a builder callback is registered.
        provider.accept((ItemVisitor)visitor -> {
            toolbar.addItems(visitor, context);
            // Each builder becomes a ContextMenuItem that holds this MenuSetup and the context. It
            // is appended to the menu that the constructor stored.
            visitor.accept(builder -> this.changesMenu.addEntry(new ContextMenuItem(this, builder, context)));
        });
    }

    /**
     * UiPlatform.isRestricted() drops the preferences item, so on a restricted platform the menu
     * ends with the configure-toolbar item.
     */
    private Menu createCommitMenu(ActionRegistry buildContext) {
        // Items fall into groups split by separators: reveal and filter, copy actions, output
        // clearing, then parent and child selection.
        Menu menu = new Menu(MenuIcons.commit());
        menu.addItem(CommandIds.revealCommit, "Reveal Commit", buildContext);
        menu.addItem(CommandIds.filterCommits, "Filter Commits", buildContext);
        menu.addItem(CommandIds.filterFiles, "Filter Files", buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.copyCommitMessage, "Copy Message", buildContext);
        menu.addItem(CommandIds.copyId, "Copy ID", buildContext);
        menu.addItem(CommandIds.copyPath, "Copy Path", buildContext);
        menu.addItem(CommandIds.copyRelativePath, "Copy Relative Path", buildContext);
        menu.addItem(CommandIds.copyName, "Copy Name", buildContext);
        menu.addSeparator();
        OutputActions.add(CommandIds.clearOutput, menu, buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.gotoChildrenCommit, "Select Child Commit", buildContext);
        menu.addItem(CommandIds.gotoParentsCommit, "Select Parent Commit", buildContext);
        menu.addSeparator();
        menu.addSeparator();
        menu.addItem(CommandIds.configureToolbar, ToolbarTexts.CONFIGURE_TITLE, buildContext);
        if (!UiPlatform.isRestricted()) {
            menu.addItem(CommandIds.preferences, PreferenceTexts.getCategoryName(), buildContext);
        }
        return menu;
    }

    private Menu createLogMenu(ActionRegistry buildContext) {
        Menu menu = new Menu(MenuIcons.log());
        // AbstractComparePreview adds its navigation entries before the log's own items.
        AbstractComparePreview.registerNavigationActions(menu, buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.refresh, "Refresh", buildContext)
            .withIcon(TooltipIcons.refresh(), "Refresh", "Refresh the log view.");
        menu.addSeparator();
        menu.addItem(CommandIds.viewToolBar, "Show Toolbar", buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.viewSetAnchorCommit, "Set Anchor Commit", buildContext);
        menu.addItem(CommandIds.configureTagGrouping, Messages.get("Tag-Grouping"), buildContext);
        // MenuExtras appends its log items after the anchor and tag-grouping items.
        MenuExtras.addLogExtras(menu, buildContext);
        return menu;
    }

    private Menu createChangesMenu(MenuBar menuBar, ActionRegistry buildContext) {
        // This menu is created through the bar itself and not built and passed to add. The
        // returned instance is what the constructor keeps for bind.
        Menu menu = menuBar.addMenu("Changes");
        AbstractComparePreview.registerPreferenceActions(menu, buildContext);
        menu.addSeparator();
        AbstractComparePreview.registerCommonActions(menu, buildContext);
        menu.addSeparator();
        // Merge items come last, after the preference and common compare actions.
        MergeExecutor.addMergeItems(menu, buildContext);
        return menu;
    }

    private void addCommitsMenu(MenuBar menuBar, ActionRegistry buildContext) {
        // Like Changes, this menu is attached by addMenu. It lists coloring, sort, merge-inclusion
        // and log-option items with no separators between them.
        Menu menu = menuBar.addMenu("Commits");
        menu.addItem(CommandIds.revealPrevCommit, "Reveal Previous Commit", buildContext)
            .withTooltip(TooltipIcons.previousSelection(), "Go back to previous graph selection.");
        menu.addItem(CommandIds.revealHomeCommit, "Reveal Working Tree", buildContext)
            .withTooltip(TooltipIcons.revealHead(), "Reveal HEAD/working tree in graph.");
        menu.addItem(CommandIds.logCommitsColoringDefault, "Default Coloring", buildContext);
        menu.addItem(CommandIds.logCommitsColoringBranch, "Branch Coloring", buildContext);
        menu.addItem(CommandIds.logCommitsColoringMerge, "Mergeable Coloring", buildContext);
        menu.addItem(CommandIds.logCommitsColoringLegacy, "Varying Coloring", buildContext);
        menu.addItem(CommandIds.sortCommitsAsIs, "Sort By Time", buildContext);
        menu.addItem(CommandIds.sortCommitsPrimaryParentsFirst, "Sort Primary Parents First", buildContext);
        menu.addItem(CommandIds.sortCommitsMergeParentsFirst, "Sort Merge Parents First", buildContext);
        menu.addItem(CommandIds.subtreeIncludeMergesChangedOnly, "Include Merge Only if File was Changed", buildContext);
        menu.addItem(CommandIds.subtreeIncludeMergesChangedAdded, "Include Merge if File was Changed or Added", buildContext);
        menu.addItem(CommandIds.subtreeIncludeMergesInsignificant, "Include Merge Even if File was Not Changed", buildContext);
        menu.addItem(CommandIds.logShowOnlyFirstParents, "Follow Only First Parent", buildContext);
        menu.addItem(CommandIds.logTopoFiltering, "Show Graph While Filtering", buildContext);
        menu.addItem(CommandIds.includeTrackedRemoteBranches, "Include Tracked Remote Branches", buildContext);
        menu.addItem(CommandIds.logWorkingTreeIndexPermanent, "Show Working Tree Permanently", buildContext);
    }

    private Menu createToolsMenu() {
        Menu menu = new Menu(MenuIcons.tools());
        // The menu has no fixed items, only a named "tools" section. run supplies the populator
        // under that same name.
        menu.addSection("tools");
        return menu;
    }

    private Menu createPullRequestMenu(ActionRegistry buildContext) {
        Menu menu = new Menu(MenuIcons.review());
        menu.addItem(CommandIds.reviewPullRequestCreate, Messages.get("Create Pull Request"), buildContext);
        menu.addItem(CommandIds.reviewCommentCreate, Messages.get("Add Comment"), buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.previewCommentNext, "Next Comment", buildContext);
        menu.addItem(CommandIds.previewCommentPrevious, "Previous Comment", buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.reviewSync, "Sync", buildContext)
            .withTooltip(TooltipIcons.sync(), "Sync with remote server.");
        menu.addSeparator();
        menu.addItem(CommandIds.reviewShowClosedPullRequests, "Show Closed Pull Requests", buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.reviewConfigure, Messages.get("Configure"), buildContext);
        menu.addItem(CommandIds.reviewDumpDatabase, "Dump Database", buildContext);
        return menu;
    }

    private Menu createWindowMenu(ActionRegistry buildContext) {
        Menu menu = new Menu(MenuIcons.window());
        // On a restricted platform the new-window item is left out, just as the preferences item
        // is in the Commit menu.
        if (!UiPlatform.isRestricted()) {
            MenuFactory.addNewWindowItem(menu, buildContext);
        }
        menu.addItem(CommandIds.windowWorkingTree, "Show Working Tree Window", buildContext);
        WindowCommands.addWindowItems(menu, buildContext);
        menu.addItem(CommandIds.windowMaximizeRestore, "Maximize View", buildContext);
        menu.addItem(CommandIds.windowHideView, "Hide View", buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.windowDirectories, "Repositories", buildContext);
        menu.addItem(CommandIds.windowBranches, "Branches", buildContext);
        menu.addItem(CommandIds.windowFiles, HistoryLabels.getFilesLabel(), buildContext);
        menu.addItem(CommandIds.windowChanges, "Changes", buildContext);
        menu.addItem(CommandIds.windowGraph, HistoryLabels.getGraphLabel(), buildContext);
        menu.addItem(CommandIds.windowCommit, HistoryLabels.getCommitLabel(), buildContext);
        // Unlike the other window items, this one is given MenuIcons.output() as its second
        // argument.
        menu.addItem(CommandIds.windowOutput, MenuIcons.output(), buildContext);
        menu.addItem(CommandIds.windowComments, HistoryLabels.getCommentsLabel(), buildContext);
        menu.addItem(CommandIds.windowDebugLog, HistoryLabels.getDebugLogLabel(), buildContext);
        menu.addSeparator();
        menu.addItem(CommandIds.windowLayoutSetMain, "Main Perspective", buildContext)
            .withIcon(TooltipIcons.main(), "Main", "Switch to the Main perspective.");
        menu.addItem(CommandIds.windowLayoutSetReview, "Review Perspective", buildContext)
            .withIcon(TooltipIcons.review(), "Review", "Switch to the Review perspective.");
        menu.addSeparator();
        // The menu ends with a named "windows" section, which is left empty here.
        menu.addSection("windows");
        return menu;
    }
}
