/*
 * Builds the application's menu bar, toolbars and context-menu handlers for Git operations,
 * binding each menu item to a command id in an ActionRegistry. Static builders each create one
 * Menu from a given registry. The constructor composes them in order: it creates the registry,
 * stores the readiness check that decides whether the Review menu is built, builds the menu bar
 * and a default toolbar, then adds the repository-view items, a project-name resolver and the
 * Changes menu. Instance methods later turn the Changes menu into per-reference context entries,
 * and collect sets of actions from an action context or map, discarding ids that resolve to
 * nothing. Several items depend on the platform: New Window, Exit, Preferences, License Agreement
 * and About are placed differently on macOS.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;
import com.miratra.sc.application.LicenseAgreementTexts;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class MenuFactory {
  /**
   * Registry that every menu item built by this instance is bound to. It is created first in the
   * constructor so the builders can register into it, and getContext hands it out.
   */
  private final ActionRegistry context;
  /**
   * Consulted only while the menu bar is built. When isReady() is false the Review menu is left
   * out, and the check is not repeated later.
   */
  private final ReadyCheck settings;
  /**
   * Built once in the constructor. The Repositories-view items and the Changes menu are added to
   * it afterwards, outside buildMenuBar.
   */
  private final MenuBar menuBar;
  private final Toolbar toolbar;
  /**
   * Maps a name to the String stored under it in the map that LabelMaps builds from the menu bar
   * and registry with the key "project".
   */
  private final LabelResolver projectNameResolver;
  /**
   * Kept so createPanelHandler can turn the Changes menu into per-reference entries. It is
   * assigned last in the constructor.
   */
  private final Menu changesMenu;

  /**
   * Read once, when the class is initialised, from the property "ui.showPushToGerritInMenu", which
   * defaults to false. Because the field is static final, later calls to buildBranchMenu do not
   * see a change to the property. collectMainActions looks up pushToGerrit whatever this flag
   * holds.
   */
  public static final boolean pushToGerritInMenu = new @QPropDescB(key = "ui.showPushToGerritInMenu", def = false, desc = "Specifies whether the 'Push to Gerrit' operation should be available from the main menu.") PushToGerritMenuSetting()
      .getValue();

  /**
   * Builds the Repositories menu. On macOS the New Window item sits here, between Search and Close
   * Repository. On other platforms buildWindowMenu adds it instead and Exit ends this menu.
   * Between them, these two builders therefore add exactly one New Window item on each platform.
   */
  public static Menu buildRepositoriesMenu(ActionRegistry actions, boolean inDialog) {
    Menu result = new Menu(MenuNames.getRepositoryLabel());
    result.addItem(CommandIds.openWorkingTree, "Open Working Tree", actions);
    result.addItem(CommandIds.openRootLog, "Open Root Log", actions);
    result.addSeparator();
    result.addItem(CommandIds.repositoryAdd, RepositoryTexts.getAddRepositoryLabel(), actions);
    result.addItem(CommandIds.repositoryAddGroup, Messages.get("Add Group"), actions);
    result.addItem(CommandIds.repositoryClone, CloneTexts.getCloneLabel(), actions);
    result.addItem(CommandIds.repositorySearch, Messages.get("Search for Repositories"), actions);
    if (UiPlatform.isMacOs()) {
      addNewWindowItem(result, actions);
    }
    result.addItem(CommandIds.repositoryClose, "Close Repository", actions);
    result.addSeparator();
    result.addItem(CommandIds.worktreeAdd, Messages.get("Add Worktree"), actions);
    result.addItem(CommandIds.worktreeRemove, Messages.get("Remove Worktree"), actions);
    result.addItem(CommandIds.worktreePrune, Messages.get("Prune Obsolete Worktrees"), actions);
    result.addSeparator();
    result.addItem(CommandIds.repositorySettings, Messages.get("Settings"), actions);
    // The Edit Git Config submenu holds two items: repository-level config and user-level config.
    result.addSubmenu(buildGitConfigMenu(actions));
    result.addSeparator();
    result.addItem(WindowCommands.closeWindow, "Close", actions);
    if (!UiPlatform.isMacOs()) {
      result.addItem(CommandIds.exit, MenuNames.getExitLabel(), actions);
    }
    return result;
  }

  /**
   * Adds the select-obsolete item to the menu that menuBar.addMenu returns for "Repositories".
   * buildMenuBar calls this after finish(), and addRepositoryViewItems later looks up a menu by
   * the same name.
   */
  public static void addObsoleteRepositoriesAction(MenuBar menuBar, ActionRegistry actions) {
    Menu menu = menuBar.addMenu("Repositories");
    menu.addItem(CommandIds.repositorySelectObsolete, "Select Obsolete Repositories", actions);
  }

  /**
   * Adds the ref-sorting and grouping toggles to the menu named "Branches". The three labels that
   * start with two spaces follow the grouping item, so they read as indented sub-options beneath
   * it.
   */
  public static void addBranchSortItems(MenuBar menuBar, ActionRegistry actions) {
    Menu menu = menuBar.addMenu("Branches");
    menu.addItem(CommandIds.branchesSortByName, "Sort Refs by Name", actions);
    menu.addItem(CommandIds.branchesSortByNameReversed, "Sort Refs by Name (Numbers Reversed)", actions);
    menu.addItem(CommandIds.branchesSortByTime, "Sort Refs by Commit Time", actions);
    menu.addItem(CommandIds.branchesGitFlowRemoteOnly, "Show remote branches in their Git-Flow sections", actions);
    menu.addItem(CommandIds.branchesSectionize, "Group tags and branches by path-like name (foo/bar)", actions);
    menu.addItem(CommandIds.branchesSectionizeCompact, "  Except for single refs", actions);
    menu.addItem(CommandIds.branchesSectionsBeforeRefs, "  Show groups first", actions);
    menu.addItem(CommandIds.branchesSectionizeAfterLastSlash, "  After last slash", actions);
    menu.addItem(CommandIds.branchesSelectObsolete, "Select Obsolete Local Branches", actions);
  }

  /**
   * Builds the Local menu: staging, the index editor, ignore and flag toggles, commit, reset, an
   * LFS submenu, discard/remove/delete, clean, stash and gc. Items chained with withIcon carry an
   * icon, a title and a description besides the menu label; the others have a label only.
   */
  public static Menu buildIndexMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getLocalLabel());
    result.addItem(CommandIds.stage, StageTexts.getStageLabel(), actions)
        .withIcon(MenuIcons.stageIcon(), StageTexts.getStageTitle(), StageTexts.getStageDescription()
    );
    result.addItem(CommandIds.unstage, UnstageTexts.getUnstageLabel(), actions)
        .withIcon(MenuIcons.unstageIcon(), UnstageTexts.getUnstageTitle(), UnstageTexts.getUnstageDescription()
    );
    result.addItem(CommandIds.indexEditor, "Index Editor", actions)
        .withIcon(MenuIcons.indexEditorIcon(), "Index Editor", "Edit the Index state of the selected file, e.g. to decide which lines should be staged."
    );
    // The Add item is created only when ToolVersion.hgSupport is set.
    if (ToolVersion.hgSupport) {
      result
          .addItem(CommandIds.add, AddStrings.getAddLabel(), actions)
          .withIcon(MenuIcons.addIcon(), AddStrings.getAddTitle(), AddStrings.getTrackUnversionedTitle()
          )
      ;
    }
    result
        .addItem(CommandIds.ignore, IgnoreTexts.getLocalizedIgnoreLabel(), actions)
        .withIcon(MenuIcons.ignoreIcon(), IgnoreTexts.getIgnoreLabel(), IgnoreTexts.getIgnoreDescription()
        )
    ;
    result.addItem(CommandIds.ignoreReveal, Messages.get("Edit Ignore File"), actions);
    result.addItem(CommandIds.rename, Messages.get("Rename"), actions);
    result.addItem(CommandIds.assumeUnchangedToggle, "Toggle 'Assume Unchanged'", actions);
    result.addItem(CommandIds.skipWorkTree, "Toggle 'Skip Worktree'", actions);
    result.addItem(CommandIds.resolve, ConflictResolveTexts.getResolveLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.commit, CommitTexts.getCommitLabel(), actions)
        .withIcon(MenuIcons.commitIcon(), CommitTexts.getCommitTitle(), CommitTexts.getCommitDescription()
    );
    result.addItem(CommandIds.fixup, "Use Message for Commit", actions);
    result.addSeparator();
    result.addItem(CommandIds.reset, ResetTexts.getResetLabel(), actions)
        .withIcon(MenuIcons.resetIcon(), ResetTexts.getResetTitle(), ResetTexts.getResetDescription()
    );
    result.addItem(CommandIds.resetAdvanced, ResetTexts.getResetAdvancedLabel(), actions)
        .withIcon(MenuIcons.resetIcon(), ResetTexts.getResetAdvancedTitle(), ResetTexts.getResetAdvancedDescription()
    );
    result.addItem(CommandIds.undoLastCommit, UndoCommitTexts.getUndoLabel(), actions);
    result.addSeparator();
    // The LFS submenu groups install/track, lock/unlock and prune, with separators between the
    // groups.
    result.addSubmenu(buildLfsMenu(actions));
    result.addSeparator();
    result
        .addItem(CommandIds.discard, DiscardTexts.getLocalizedDiscardLabel(), actions)
        .withIcon(MenuIcons.discardIcon(), DiscardTexts.getDiscardTitle(), DiscardTexts.getDiscardDescription()
        )
    ;
    result
        .addItem(CommandIds.remove, RemoveTexts.getRemoveLabel(), actions)
        .withIcon(MenuIcons.removeIcon(), RemoveTexts.getRemoveTitle(), RemoveTexts.getRemoveDescription()
        )
    ;
    result
        .addItem(CommandIds.delete, DeleteTexts.getDeleteLabel(), actions)
        .withIcon(MenuIcons.deleteIcon(), DeleteTexts.getDeleteTitle(), DeleteTexts.getDeleteDescription()
        )
    ;
    result.addItem(CommandIds.clean, Messages.get("Clean Working Tree"), actions);
    result.addSeparator();
    result
        .addItem(CommandIds.stashSave, StashTexts.getStashAllLabel(), actions)
        .withIcon(MenuIcons.stashSaveIcon(), StashTexts.getSaveStashLabel(), StashTexts.getStashDescription()
        )
    ;
    result.addItem(CommandIds.stashSaveSelection, StashTexts.getStashSelectionLabel(), actions);
    result
        .addItem(CommandIds.stashApply, StashTexts.getApplyStashLabel(), actions)
        .withIcon(MenuIcons.stashApplyIcon(), StashTexts.getApplyStashActionLabel(), StashTexts.getApplyDescription()
        )
    ;
    result.addItem(CommandIds.stashRename, StashTexts.getRenameStashLabel(), actions);
    result
        .addItem(CommandIds.stashDrop, StashTexts.getDropStashLabel(), actions)
        .withIcon(MenuIcons.stashDropIcon(), StashTexts.getDropActionLabel(), StashTexts.getDropDescription()
        )
    ;
    result.addSeparator();
    result.addItem(CommandIds.localGc, GcTexts.getRunGcLabel(), actions);

    return result;
  }

  /**
   * Builds the Remote menu: fetch, sync and push variants, remote management, the submodule and
   * subtree submenus, then depth and properties.
   */
  public static Menu buildBranchMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getRemoteLabel());
    result
        .addItem(CommandIds.fetch, FetchTexts.getFetchActionLabel(), actions)
        .withIcon(MenuIcons.fetchIcon(), FetchTexts.getFetchActionDescription(), FetchTexts.getFetchActionTitle()
        )
    ;
    result
        .addItem(CommandIds.remoteFetch, RemoteTexts.getFetchLabel(), actions)
        .withIcon(MenuIcons.fetchIcon(), RemoteTexts.getFetchName(), RemoteTexts.getFetchDescription()
        )
    ;
    result.addItem(CommandIds.remoteFetchMore, RemoteTexts.getFetchMoreLabel(), actions);
    result
        .addItem(CommandIds.sync, SyncTexts.getSynchronizeLabel(), actions)
        .withIcon(MenuIcons.syncIcon(), SyncTexts.getSyncName(), SyncTexts.getSyncDescription()
        )
    ;
    result
        .addItem(CommandIds.push, PushTexts.getPushName(), actions)
        .withIcon(MenuIcons.pushIcon(), PushTexts.getPushDescription(), PushTexts.getPushTitle()
        )
    ;
    result
        .addItem(CommandIds.pushTo, PushTexts.getPushToLabel(), actions)
        .withIcon(MenuIcons.pushIcon(), PushTexts.getPushToRepoDescription(), PushTexts.getPushToName()
        )
    ;
    // Push to Gerrit is offered only when the static property read at class initialisation is
    // true.
    if (pushToGerritInMenu) {
      result
          .addItem(CommandIds.pushToGerrit, PushTexts.getPushToGerritLabel(), actions)
          .withIcon(MenuIcons.pushIcon(), PushTexts.getPushToGerritDescription(), PushTexts.getPushGerritName()
          )
      ;
    }
    result.addItem(CommandIds.pushCommits, PushTexts.getPushUpToLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.remoteAdd, RemoteTexts.getAddLabel(), actions);
    result.addItem(CommandIds.remoteRename, RemoteTexts.getRenameLabel(), actions);
    result.addItem(CommandIds.remoteDelete, RemoteTexts.getDeleteLabel(), actions);
    result.addSeparator();
    result.addSubmenu(buildSubmoduleMenu(actions));
    result.addSubmenu(buildSubtreeMenu(actions));
    result.addSeparator();
    result.addItem(CommandIds.setDepth, RemoteTexts.getSetDepthLabel(), actions);
    // Registers the copy-URL command with its label but adds no item to this menu. The command is
    // therefore known to the registry without appearing here; collectMainActions also requests
    // this id.
    actions.register(CommandIds.remoteCopyUrl, RemoteTexts.getCopyUrlLabel());
    result.addItem(CommandIds.remoteProperties, RemoteTexts.getPropertiesLabel(), actions);
    return result;
  }

  /**
   * Builds the Help menu. License Agreement and About are added only outside macOS, so on macOS
   * this menu ends with the Register item.
   */
  public static Menu buildHelpMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getHelpLabel());
    result.addItem(AboutCommands.find, AboutCommands.label, actions);
    result.addItem(CommandIds.findObject, Messages.get("Find Object"), actions);
    result.addItem(CommandIds.mailingList, WebsiteAction.websiteTitle, actions);
    result.addItem(CommandIds.openDocumentation, "Online Documentation", actions);
    result.addItem(CommandIds.contactSupport, ContactSupportAction.getTitle(), actions);
    result.addSeparator();
    result.addItem(CommandIds.checkForNewVersion, UpdateCheckTexts.getCheckForNewVersion(), actions);
    result.addItem(CommandIds.checkForLatestBuild, UpdateCheckTexts.getCheckForLatestBuild(), actions);
    result.addSeparator();
    result.addItem(CommandIds.register, RegisterTexts.getRegisterTitle(), actions);
    if (!UiPlatform.isMacOs()) {
      result.addItem(CommandIds.licenseAgreement, LicenseAgreementTexts.title, actions);
      result.addItem(CommandIds.about, AboutTexts.getAboutTitle(), actions);
    }
    return result;
  }

  /**
   * Builds the Git-Flow submenu. Its first entry uses the flowContext command, which fillToolbar
   * also places on the main toolbar.
   */
  private static Menu buildGitFlowMenu(ActionRegistry actions) {
    Menu result = new Menu("Git-Flow");
    result.addItem(CommandIds.flowContext, Messages.get("Git-Flow"), actions).withIcon(MenuIcons.flowIcon(), "Git-Flow", "Start or finish a new Git-Flow feature."
    );
    result.addSeparator();
    result.addItem(CommandIds.flowFeatureStart, Messages.get("Start Feature"), actions).withIcon(MenuIcons.flowIcon(), "Start", "Start a new Git-Flow feature."
    );
    result.addItem(CommandIds.flowIntegrateDevelop, Messages.get("Integrate Develop"), actions).withIcon(MenuIcons.flowIntegrateIcon(), "Integrate", "Integrate new base commits into a Git-Flow feature."
    );
    result.addItem(CommandIds.flowFeatureFinish, Messages.get("Finish Feature"), actions).withIcon(MenuIcons.flowFinishIcon(), "Finish", "Finish a Git-Flow feature."
    );
    result.addSeparator();
    result.addItem(CommandIds.flowHotfixStart, Messages.get("Start Hotfix"), actions).withIcon(MenuIcons.hotfixStartIcon(), "Start", "Start a new Git-Flow hotfix."
    );
    result.addItem(CommandIds.flowHotfixFinish, Messages.get("Finish Hotfix"), actions).withIcon(MenuIcons.hotfixFinishIcon(), "Finish", "Finish a Git-Flow hotfix."
    );
    result.addSeparator();
    result.addItem(CommandIds.flowReleaseStart, Messages.get("Start Release"), actions);
    result.addItem(CommandIds.flowReleaseFinish, Messages.get("Finish Release"), actions);
    result.addSeparator();
    result.addItem(CommandIds.flowSupportStart, Messages.get("Start Support Branch"), actions);
    result.addSeparator();
    result.addItem(CommandIds.flowConfigure, Messages.get("Configure"), actions);
    return result;
  }

  /**
   * Rebase submenu, attached by buildGitActionsMenu. rebaseHeadTo is also placed on all three
   * toolbar layouts.
   */
  private static Menu buildRebaseMenu(ActionRegistry actions) {
    Menu result = new Menu("Rebase");
    result
        .addItem(CommandIds.rebaseHeadTo, RebaseTexts.getRebaseHeadToLabel(), actions)
        .withIcon(MenuIcons.rebaseIcon(), RebaseTexts.getRebaseHeadTooltip(), RebaseTexts.getRebaseTitle()
        )
    ;
    result.addItem(CommandIds.rebaseContinue, RebaseTexts.getContinueLabel(), actions);
    result.addItem(CommandIds.rebaseSkip, RebaseTexts.getSkipLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.rebaseToHead, RebaseTexts.getRebaseToHeadLabel(), actions);
    result.addItem(CommandIds.rebaseInteractive, RebaseTexts.getInteractiveFromLabel(), actions);
    result.addItem(CommandIds.branchSplit, RebaseTexts.getModifySplitLabel(), actions);
    return result;
  }

  /**
   * Builds the File menu. When show is true the open item reads "Open from Working Tree";
   * otherwise it uses the localized open label. buildMenuBar passes false.
   */
  public static Menu buildFileMenu(ActionRegistry actions, boolean show) {
    Menu result = new Menu(MenuNames.getFileLabel());
    String s = show ? "Open from Working Tree" : OpenTexts.getOpenLabel();
    result.addItem(CommandIds.open, s, actions);
    result
        .addItem(CommandIds.showChanges, ShowChangesText.getShowChangesLabel(), actions)
        .withIcon(MenuIcons.showChangesIcon(), ShowChangesText.getChangesLabel(), ShowChangesText.getShowChangesDescription()
        )
    ;
    result.addItem(CommandIds.compareWithWorkingTree, HistoryLabels.getCompareWithWorkingTreeText(), actions);
    result.addItem(CommandIds.saveAs, Messages.get("Save As"), actions);
    result.addSeparator();
    result
        .addItem(CommandIds.conflictSolver, ConflictSolverTexts.getConflictSolverName(), actions)
        .withIcon(ConflictIcons.getConflictSolverIcon(), "Conflict Solver", "Open the Conflict Solver (or configured external merge tool) to resolve conflicts."
        )
    ;
    result
        .addItem(CommandIds.log, "Log", actions)
        .withIcon(MenuIcons.logIcon(), "Log Selection", HistoryLabels.getSelectedFileHistoryText()
        )
    ;
    result
        .addItem(CommandIds.annotate, BlameStrings.getBlameLabel(), actions)
        .withIcon(MenuIcons.blameIcon(), BlameStrings.getBlameTitle(), BlameStrings.getBlameDescription()
        )
    ;
    result
        .addItem(CommandIds.investigate, BlameStrings.getInvestigateLabel(), actions)
        .withIcon(MenuIcons.investigateIcon(), BlameStrings.getInvestigateTitle(), BlameStrings.getInvestigateDescription()
        )
    ;
    return result;
  }

  /**
   * Rebuilds the main toolbar from scratch: clear() runs first, so calling this again replaces the
   * contents rather than appending. For example, with skipLog=true and withCommit=false the result
   * is fetch, sync, push, stage, index editor, unstage, discard, stash save/apply, annotate,
   * investigate, Git-Flow, merge and rebase. Both logRepository and commit are left out.
   */
  public static void fillToolbar(boolean skipLog, boolean withCommit, Toolbar toolbar) {
    toolbar.clear();
    toolbar.addCommand(CommandIds.fetch);
    toolbar.addCommand(CommandIds.sync);
    toolbar.addCommand(CommandIds.push);
    // The commit button and its leading separator are added together, so without commit no extra
    // separator follows push.
    if (withCommit) {
      toolbar.addSeparator(false);
      toolbar.addCommand(CommandIds.commit);
    }
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.stage);
    toolbar.addCommand(CommandIds.indexEditor);
    toolbar.addCommand(CommandIds.unstage);
    toolbar.addSeparator(false);
    toolbar.addCommand(CommandIds.discard);
    toolbar.addSeparator(false);
    toolbar.addCommand(CommandIds.stashSave);
    toolbar.addCommand(CommandIds.stashApply);
    toolbar.addSeparator(true);
    if (!skipLog) {
      toolbar.addCommand(CommandIds.logRepository);
    }
    toolbar.addCommand(CommandIds.annotate);
    toolbar.addCommand(CommandIds.investigate);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.flowContext);
    toolbar.addSeparator(false);
    toolbar.addCommand(CommandIds.merge);
    toolbar.addCommand(CommandIds.rebaseHeadTo);
  }

  /**
   * Unlike fillToolbar this does not clear first, so it appends to whatever the toolbar already
   * holds. Compared with the main layout it drops sync, the index editor and investigate, and adds
   * add, remove, delete, log and the two perspective switches.
   */
  public static void fillCompactToolbar(Toolbar toolbar) {
    toolbar.addCommand(CommandIds.fetch);
    toolbar.addCommand(CommandIds.push);
    toolbar.addSeparator(false);
    toolbar.addCommand(CommandIds.merge);
    toolbar.addCommand(CommandIds.rebaseHeadTo);
    toolbar.addCommand(CommandIds.commit);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.add);
    toolbar.addCommand(CommandIds.remove);
    toolbar.addSeparator(false);
    toolbar.addCommand(CommandIds.discard);
    toolbar.addCommand(CommandIds.delete);
    toolbar.addSeparator(false);
    toolbar.addCommand(CommandIds.stashSave);
    toolbar.addCommand(CommandIds.stashApply);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.log);
    toolbar.addCommand(CommandIds.annotate);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.windowLayoutSetMain);
    toolbar.addCommand(CommandIds.windowLayoutSetReview);
  }

  /**
   * Also appends without clearing. This layout covers branch commands (checkout, close, merge,
   * cherry-pick, revert, rebase, reset, tag), plus annotate and the perspective switches.
   */
  public static void fillMinimalToolbar(Toolbar toolbar) {
    toolbar.addCommand(CommandIds.checkout);
    toolbar.addCommand(CommandIds.branchClose);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.merge);
    toolbar.addCommand(CommandIds.cherryPick);
    toolbar.addCommand(CommandIds.revert);
    toolbar.addCommand(CommandIds.rebaseHeadTo);
    toolbar.addCommand(CommandIds.reset);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.branchAddTag);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.annotate);
    toolbar.addSeparator(true);
    toolbar.addCommand(CommandIds.windowLayoutSetMain);
    toolbar.addCommand(CommandIds.windowLayoutSetReview);
  }

  /**
   * Shared by buildRepositoriesMenu and buildWindowMenu, which call it under opposite macOS
   * checks.
   */
  public static void addNewWindowItem(Menu menu, ActionRegistry actions) {
    menu.addItem(CommandIds.newWindow, "New Window", actions);
  }

  /**
   * Looks the menu up with getMenu under the name that addObsoleteRepositoriesAction passes to
   * addMenu. The constructor calls this after buildMenuBar, which makes that addMenu call.
   */
  public static void addRepositoryViewItems(MenuBar menuBar, ActionRegistry actions) {
    Menu repoTreeMenu = menuBar.getMenu("Repositories");
    repoTreeMenu.addItem(CommandIds.repositoryFavorite, "Toggle Favorite", actions);
    repoTreeMenu.addItem(CommandIds.repositoryOpen, "Open Repository", actions);
    repoTreeMenu.addItem(CommandIds.repositoryOpenInNewWindow, "Open Repository in New Window", actions);
    repoTreeMenu.addItem(CommandIds.repositoryRemove, Messages.get("Remove"), actions);
    repoTreeMenu.addItem(CommandIds.repositoryRename, Messages.get("Rename"), actions);
  }

  /**
   * Returns the six repository-view command ids as an unmodifiable set, built anew on each call.
   * Five of them are the items addRepositoryViewItems adds; repositoryClose comes from
   * buildRepositoriesMenu.
   */
  public static Set getRepositoryActionIds() {
    return Collections.unmodifiableSet(new HashSet(Arrays.asList(
        CommandIds.repositoryClose,
        CommandIds.repositoryFavorite,
        CommandIds.repositoryOpen,
        CommandIds.repositoryOpenInNewWindow,
        CommandIds.repositoryRemove,
        CommandIds.repositoryRename
    )));
  }

  /**
   * The assignments run in a fixed order. context must come before anything that registers items,
   * and settings before buildMenuBar, which reads settings.isReady(); swapping either would hand a
   * builder a null field. Next come the default toolbar and the repository-view items, which need
   * the finished menu bar. The project-name resolver and the Changes menu follow last.
   */
  public MenuFactory(@NotNull ReadyCheck settings) {
    this.context = new ActionRegistry();
    this.settings = settings;
    this.menuBar = buildMenuBar(context);
    this.toolbar = createDefaultToolbar();
    addRepositoryViewItems(menuBar, context);
    {
      // The map is confined to this block, so only the resolver lambda keeps a reference to it. A
      // name with no entry resolves to null, and a value that is not a String fails the cast with
      // ClassCastException.
      Map map = LabelMaps.create(menuBar, context, "project");    //NON-NLS
      this.projectNameResolver = name -> (String)map.get(name);
    }
    changesMenu = buildChangesMenu(menuBar, context);
  }

  /**
   * Builds a fresh unmodifiable set on each call from 21 ids: about and support, eleven debug
   * commands, the working-tree, root-log and log-window commands, windowEditor, exit, license,
   * mailing list and preferences. Only some Debug-menu commands are listed; for example,
   * debugRestart and debugNativeCrash are not.
   */
  public Set getExcludedActionIds() {
    Set result = new HashSet();
    result.add(CommandIds.about);
    result.add(CommandIds.contactSupport);
    result.add(CommandIds.debugAllocateMemory);
    result.add(CommandIds.debugCreateThreadDumps);
    result.add(CommandIds.debugCreateHeapDump);
    result.add(CommandIds.debugEnableRefreshTraceLogging);
    result.add(CommandIds.debugEndlessCommand);
    result.add(CommandIds.debugLogOpenRepositories);
    result.add(CommandIds.debugLogFileMonitorEvents);
    result.add(CommandIds.debugLogFileMonitorState);
    result.add(CommandIds.debugRunGc);
    result.add(CommandIds.debugThrowVisibleException);
    result.add(CommandIds.debugThrowSilentException);
    result.add(CommandIds.openWorkingTree);
    result.add(CommandIds.openRootLog);
    result.add(CommandIds.logRepository);
    result.add(CommandIds.windowEditor);
    result.add(CommandIds.exit);
    result.add(CommandIds.licenseAgreement);
    result.add(CommandIds.mailingList);
    result.add(CommandIds.preferences);
    return Collections.unmodifiableSet(result);
  }

  /**
   * Each getter returns its field, or calls throwNotNullViolation with its own index when the
   * field is null. The constructor assigns all four fields, so a null here means that assignment
   * was skipped.
   */
  @NotNull
  public ActionRegistry getContext() {
    ActionRegistry result = context;
    if (result == null) {
      throwNotNullViolation(1);
    }
    return result;
  }

  /**
   * Returns the bar built in the constructor, including the Repositories-view items and the
   * Changes menu added after buildMenuBar.
   */
  @NotNull
  public MenuBar getMenuBar() {
    MenuBar result = menuBar;
    if (result == null) {
      throwNotNullViolation(2);
    }
    return result;
  }

  /**
   * The resolver reads the "project" label map that the constructor built.
   */
  @NotNull
  public LabelResolver getProjectNameResolver() {
    LabelResolver result = projectNameResolver;
    if (result == null) {
      throwNotNullViolation(3);
    }
    return result;
  }

  /**
   * Returns the default toolbar, which starts with only the clearOutput command.
   */
  @NotNull
  public Toolbar getToolbar() {
    Toolbar result = toolbar;
    if (result == null) {
      throwNotNullViolation(4);
    }
    return result;
  }

  /**
   * Builds one toolbar per call holding preview refresh and undo, a separator, then whatever
   * ToolbarDefaults.apply adds. The returned handler captures that toolbar and the given context,
   * so every visit it serves reuses the same toolbar instance. It also reads changesMenu, which
   * the constructor sets.
   */
  public ItemVisitor createPanelHandler(ActionContext context) {
    final Toolbar toolbar = new Toolbar();
    toolbar.addCommand(CommandIds.previewRefresh);
    toolbar.addCommand(CommandIds.previewUndo);
    toolbar.addSeparator(false);
    ToolbarDefaults.apply(toolbar);
    return visitor -> {
      // Toolbar items go to the visitor before the per-reference Changes-menu entries.
      toolbar.addItems(visitor, context);
      // Each context-menu request is filled with the items of the Changes menu.
      visitor.accept (ref ->
          changesMenu.addEntry(new CommitMenuEntry(this, ref, context)));
    };
  }

  /**
   * Looks up 38 command ids in the given context and returns the distinct actions found, as a new
   * modifiable set on each call. HashSet merges an action returned for more than one id into a
   * single entry.
   */
  public Collection collectMainActions(ActionContext context) {
    Set result = new HashSet();
    result.add(context.getAction(CommandIds.branchAdd));
    result.add(context.getAction(CommandIds.branchAddTag));
    result.add(context.getAction(CommandIds.copyId));
    result.add(context.getAction(CommandIds.copyCommitMessage));
    result.add(context.getAction(CommandIds.remoteCopyUrl));
    result.add(context.getAction(CommandIds.stashSave));
    result.add(context.getAction(CommandIds.flowFeatureStart));
    result.add(context.getAction(CommandIds.flowHotfixStart));
    result.add(context.getAction(CommandIds.reset));
    result.add(context.getAction(CommandIds.resetAdvanced));
    result.add(context.getAction(CommandIds.stashApply));
    result.add(context.getAction(CommandIds.checkout));
    result.add(context.getAction(CommandIds.flowIntegrateDevelop));
    result.add(context.getAction(CommandIds.flowFeatureFinish));
    result.add(context.getAction(CommandIds.flowHotfixFinish));
    result.add(context.getAction(CommandIds.flowReleaseFinish));
    result.add(context.getAction(CommandIds.merge));
    result.add(context.getAction(CommandIds.rebaseHeadTo));
    result.add(context.getAction(CommandIds.push));
    result.add(context.getAction(CommandIds.pushTo));
    result.add(context.getAction(CommandIds.pushToGerrit));
    result.add(context.getAction(CommandIds.reviewPullRequestCreate));
    result.add(context.getAction(CommandIds.log));
    result.add(context.getAction(CommandIds.branchRename));
    result.add(context.getAction(CommandIds.branchClose));
    result.add(context.getAction(CommandIds.branchDelete));
    result.add(context.getAction(CommandIds.branchSetTracking));
    result.add(context.getAction(CommandIds.branchResetTracking));
    result.add(context.getAction(CommandIds.fetch));
    result.add(context.getAction(CommandIds.remoteFetchMore));
    result.add(context.getAction(CommandIds.remoteRename));
    result.add(context.getAction(CommandIds.remoteDelete));
    result.add(context.getAction(CommandIds.stashDrop));
    result.add(context.getAction(CommandIds.stashRename));
    result.add(context.getAction(CommandIds.setDepth));
    result.add(context.getAction(CommandIds.remoteProperties));
    result.add(context.getAction(CommandIds.subtreeSplit));
    result.add(context.getAction(CommandIds.subtreeReset));
    // One remove is enough because a HashSet stores null at most once, however many lookups
    // returned it.
    result.remove(null);
    return result;
  }

  /**
   * Each call creates a new ReorderMenuBuilder tied to this factory and the given action map.
   */
  public MenuContributor createDropHandler(ActionMap context) {
    return new ReorderMenuBuilder(this, context);
  }

  /**
   * Same pattern as collectMainActions, over 16 commit-level commands. These include the
   * edit-message and edit-author commands, which buildGitActionsMenu shows only when its editor
   * flag is true.
   */
  public Collection collectFileActions(ActionMap context) {
    Set result = new HashSet();
    result.add(context.getAction(CommandIds.log));
    result.add(context.getAction(CommandIds.editCommitMessage));
    result.add(context.getAction(CommandIds.editCommitAuthor));
    result.add(context.getAction(CommandIds.squashCommits));
    result.add(context.getAction(CommandIds.branchAdd));
    result.add(context.getAction(CommandIds.branchAddTag));
    result.add(context.getAction(CommandIds.checkout));
    result.add(context.getAction(CommandIds.merge));
    result.add(context.getAction(CommandIds.cherryPick));
    result.add(context.getAction(CommandIds.revert));
    result.add(context.getAction(CommandIds.rebaseHeadTo));
    result.add(context.getAction(CommandIds.pushCommits));
    result.add(context.getAction(CommandIds.reset));
    result.add(context.getAction(CommandIds.resetAdvanced));
    result.add(context.getAction(CommandIds.copyCommitMessage));
    result.add(context.getAction(CommandIds.copyId));
    // Drops the single null entry left by lookups that found no action.
    result.remove(null);
    return result;
  }

  /**
   * The default toolbar carries only clearOutput, the same command that OutputActions adds to the
   * Edit menu.
   */
  private Toolbar createDefaultToolbar() {
    Toolbar result = new Toolbar();
    result.addCommand(CommandIds.clearOutput);
    return result;
  }

  /**
   * Adds the top-level menus in this order: repositories, edit, view, branch (remote), index, git
   * actions, file, tools, the optional review menu, window, help and debug. It then calls
   * finish(). The obsolete-repositories and branch-sort items are added after finish(), through
   * addMenu by name.
   */
  private MenuBar buildMenuBar(ActionRegistry actions) {
    MenuBar result = new MenuBar();
    result.add(buildRepositoriesMenu(actions, false));
    result.add(buildEditMenu(actions));
    result.add(buildViewMenu(actions));
    result.add(buildBranchMenu(actions));
    result.add(buildIndexMenu(actions));
    // true offers "Edit Commit Message" and "Edit Author" for the Journal's commits, as the log window's menu does.
    result.add(buildGitActionsMenu(actions, true));
    result.add(buildFileMenu(actions, false));
    result.add(buildToolsMenu());
    // The Review menu is included only if the readiness check passes at construction time.
    if (settings.isReady()) {
      result.add(buildReviewMenu(actions));
    }
    result.add(buildWindowMenu(actions));
    result.add(buildHelpMenu(actions));
    result.add(buildDebugMenu(actions));
    result.finish();
    MenuFactory.addObsoleteRepositoriesAction(result, actions);
    MenuFactory.addBranchSortItems(result, actions);
    return result;
  }

  /**
   * The Review menu holds create pull request, sync, configure and a database-dump item.
   */
  private Menu buildReviewMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getReviewLabel());
    result.addItem(CommandIds.reviewPullRequestCreate, Messages.get("Create Pull Request"), actions);
    result.addSeparator();
    result.addItem(CommandIds.reviewSync, "Sync", actions);
    result.addSeparator();
    result.addItem(CommandIds.reviewConfigure, Messages.get("Configure"), actions);
    result.addItem(CommandIds.reviewDumpDatabase, "Dump Database", actions);
    return result;
  }

  /**
   * The Edit menu holds the file filter and selection commands, the copy commands, the
   * clear-output command added by OutputActions, and toolbar configuration. Preferences is added
   * only outside macOS.
   */
  private Menu buildEditMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getEditLabel());
    result.addItem(CommandIds.filterFiles, "Filter Files", actions);
    result.addSeparator();
    result.addItem(CommandIds.selectCommittableFiles, FileListTexts.getSelectCommittableLabel(), actions);
    result.addItem(CommandIds.selectDirectory, FileListTexts.getSelectDirectoryLabel(), actions);
    result.addItem(CommandIds.selectRoot, "Select Repository Root", actions);
    result.addSeparator();
    result.addItem(CommandIds.copyName, "Copy Name", actions);
    result.addItem(CommandIds.copyPath, "Copy Path", actions);
    result.addItem(CommandIds.copyRelativePath, "Copy Relative Path", actions);
    result.addItem(CommandIds.copyCommitMessage, "Copy Message", actions);
    result.addItem(CommandIds.copyId, "Copy ID", actions);
    result.addSeparator();
    OutputActions.add(CommandIds.clearOutput, result, actions);
    result.addSeparator();
    result.addItem(CommandIds.configureToolbar, ToolbarTexts.CONFIGURE_TITLE, actions);
    if (!UiPlatform.isMacOs()) {
      result.addItem(CommandIds.preferences, PreferenceTexts.getCategoryName(), actions);
    }

    return result;
  }

  /**
   * The View menu holds navigation actions from AbstractComparePreview, refresh, toolbar
   * visibility, then the file-list filter toggles. The toggles use withTooltip (icon plus tooltip)
   * instead of withIcon's title and description. WindowCommands adds further items at the end.
   */
  private Menu buildViewMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getViewLabel());
    AbstractComparePreview.registerNavigationActions(result, actions);
    result.addSeparator();
    result.addItem(CommandIds.refresh, "Refresh", actions).withIcon(MenuIcons.refreshIcon(), "Refresh", "Refresh local state."
    );
    result.addItem(CommandIds.viewToolBar, "Show Toolbar", actions);
    result.addSeparator();
    result.addItem(CommandIds.viewSeparateWtAndIndex, "Separate Working Tree and Index", actions).withTooltip(MenuIcons.separateIndexIcon(), "If selected and Index as well as Working Tree changes are available, show them separately."
    );
    result.addItem(CommandIds.viewRecursive, "Files from Subdirectories", actions).withTooltip(MenuIcons.recursiveIcon(), "If selected, files from subdirectories are shown."
    );
    result.addSeparator();
    result.addItem(CommandIds.viewUnchanged, "Show Unchanged Files", actions).withTooltip(MenuIcons.unchangedIcon(), "If selected, unchanged files will be shown."
    );
    result.addItem(CommandIds.viewUnversioned, "Show Unversioned Files", actions).withTooltip(MenuIcons.unversionedIcon(), "If selected, not yet version controlled files will be shown."
    );
    result.addItem(CommandIds.viewIgnored, "Show Ignored Files", actions).withTooltip(MenuIcons.ignoredIcon(), "If selected, ignored files will be shown."
    );
    result.addItem(CommandIds.viewUnchangedAssumed, "Show Assume-Unchanged Files", actions).withTooltip(MenuIcons.assumeUnchangedIcon(), "If selected, files having the 'assume-unchanged' flag will be shown."
    );
    result.addItem(CommandIds.viewSkipped, "Show Skipped Files", actions).withTooltip(MenuIcons.skippedIcon(), "If selected, skipped files will be shown."
    );
    result.addItem(CommandIds.viewRenameSource, "Show Rename Source Files", actions).withTooltip(MenuIcons.renameSourceIcon(), "If selected, removed/missing source files of detected renames will be shown."
    );
    result.addItem(CommandIds.viewFromSubmodules, "Show Files From Submodules", actions).withTooltip(MenuIcons.submoduleIcon(), "If selected, files from submodules will be shown."
    );
    WindowCommands.addViewItems(result, actions);
    return result;
  }

  /**
   * Creates the Changes menu through menuBar.addMenu and returns it, and the constructor stores it
   * for createPanelHandler. Its reload and undo items use the same two preview commands that head
   * every toolbar createPanelHandler builds.
   */
  private Menu buildChangesMenu(MenuBar menuBar, ActionRegistry context) {
    Menu changesMenu = menuBar.addMenu("Changes");    //NON-NLS
    changesMenu.addItem(CommandIds.previewRefresh, "Reload", context)
        .withTooltip(PreviewImages.getRefreshImage(), "Reload the previewed file contents.");
    changesMenu.addItem(CommandIds.previewUndo, PreviewTexts.getUndoLabel(), context)
        .withTooltip(PreviewImages.getUndoImage(), PreviewTexts.getUndoDescription()
        );
    changesMenu.addSeparator();
    changesMenu.addItem(CommandIds.previewCompareHeadVsIndex, CompareModes.indexVsHead.getLabel(),
        context)
        .withTooltip(MenuIcons.indexVsHeadIcon(),
            "Show changes between index (staged state) and HEAD (repository state)."
        );
    changesMenu.addItem(CommandIds.previewCompareIndexVsWT, CompareModes.workingTreeVsIndex.getLabel(),
        context)
        .withTooltip(MenuIcons.unversionedIcon(),
            "Show changes between local file (working tree) and Index (staged state)."
        );
    // Automatic has neither icon nor tooltip, unlike the two fixed comparison modes above it.
    changesMenu.addItem(CommandIds.previewCompareAutomatic, "Automatic", context);
    changesMenu.addSeparator();
    AbstractComparePreview.registerPreferenceActions(changesMenu, context);
    changesMenu.addSeparator();
    AbstractComparePreview.registerCommonActions(changesMenu, context);
    changesMenu.addSeparator();
    MergeExecutor.addMergeItems(changesMenu, context);
    return changesMenu;
  }

  /**
   * The Tools menu holds no items of its own, only a section named "tools".
   */
  private Menu buildToolsMenu() {
    Menu result = new Menu(MenuNames.getToolsLabel());
    result.addSection("tools");
    return result;
  }

  /**
   * The Window menu holds New Window (outside macOS only), the log window, items from
   * WindowCommands, maximize and hide, one item per tool window, the Main and Review perspectives,
   * and a trailing section named "windows".
   */
  private Menu buildWindowMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getWindowLabel());
    if (!UiPlatform.isMacOs()) {
      addNewWindowItem(result, actions);
    }
    result.addItem(CommandIds.logRepository, "Show Log Window", actions)
        .withIcon(MenuIcons.logIcon(), "Log", HistoryLabels.getWholeRepositoryHistoryText()
        );
    WindowCommands.addWindowItems(result, actions);
    result.addItem(CommandIds.windowMaximizeRestore, "Maximize View", actions);
    result.addItem(CommandIds.windowHideView, "Hide View", actions);
    result.addSeparator();
    result.addItem(CommandIds.windowDirectories, "Repositories", actions);
    result.addItem(CommandIds.windowBranches, "Branches", actions);
    result.addItem(CommandIds.windowFiles, "Files", actions);
    result.addItem(CommandIds.windowChanges, "Changes", actions);
    result.addItem(CommandIds.windowJournal, "Journal", actions);
    result.addItem(CommandIds.windowCommit, MenuNames.getCommitLabel(), actions);
    result.addItem(CommandIds.windowOutput, MenuNames.getOutputLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.windowLayoutSetMain, "Main Perspective", actions)
        .withIcon(MenuIcons.mainPerspectiveIcon(), "Main", "Switch to the Main perspective."
        );
    result.addItem(CommandIds.windowLayoutSetReview, "Review Perspective", actions)
        .withIcon(MenuIcons.reviewPerspectiveIcon(), "Review", "Switch to the Review perspective."
        );
    result.addSeparator();
    result.addSection("windows");

    return result;
  }

  /**
   * The title is marked NON-NLS like the Subtree title, while the Install, Track and Prune labels
   * go through Messages.get.
   */
  private static Menu buildLfsMenu(ActionRegistry actions) {
    Menu result = new Menu("LFS");    //NON-NLS
    result.addItem(CommandIds.lfsInstall, Messages.get("Install"), actions);
    result.addItem(CommandIds.lfsTrack, Messages.get("Track"), actions);
    result.addSeparator();
    result.addItem(CommandIds.lfsLock, "Lock", actions);
    result.addItem(CommandIds.lfsUnlock, "Unlock", actions);
    result.addSeparator();
    result.addItem(CommandIds.lfsPrune, Messages.get("Prune"), actions);
    return result;
  }

  /**
   * Two items, repository config and user config; attached to the Repositories menu.
   */
  private static Menu buildGitConfigMenu(ActionRegistry actions) {
    Menu result = new Menu("Edit Git Config");
    result.addItem(CommandIds.repositoryEditConfig, "Repository", actions);
    result.addItem(CommandIds.repositoryEditConfigUser, "User", actions);
    return result;
  }

  /**
   * Submodule submenu for the Remote menu: init, sync and reset, then add, then deactivate, deinit
   * and unregister.
   */
  private static Menu buildSubmoduleMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getSubmoduleLabel());
    result.addItem(CommandIds.submoduleInit, SubmoduleTexts.getInitializeLabel(), actions);
    result.addItem(CommandIds.submoduleSync, SubmoduleTexts.getSynchronizeLabelShort(), actions);
    result.addItem(CommandIds.submoduleReset, SubmoduleTexts.getResetLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.submoduleRegister, SubmoduleTexts.getAddLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.submoduleDeactivate, Messages.get("Deactivate"), actions);
    result.addItem(CommandIds.submoduleDeinit, SubmoduleTexts.getDeinitLabel(), actions);
    result.addItem(CommandIds.submoduleUnregister, SubmoduleTexts.getUnregisterLabel(), actions);
    return result;
  }

  /**
   * Bisect submenu, attached under the git actions menu right after Rebase: start, good, bad and
   * reset.
   */
  private static Menu buildBisectMenu(ActionRegistry actions) {
    Menu result = new Menu(BisectTexts.getMenuTitle());
    result.addItem(CommandIds.bisectStart, BisectTexts.getStartLabel(), actions);
    result.addItem(CommandIds.bisectGood, BisectTexts.getGoodLabel(), actions);
    result.addItem(CommandIds.bisectBad, BisectTexts.getBadLabel(), actions);
    result.addItem(CommandIds.bisectReset, BisectTexts.getResetLabel(), actions);
    return result;
  }

  /**
   * Subtree submenu of the Remote menu. Its split and reset commands also appear in
   * collectMainActions.
   */
  private static Menu buildSubtreeMenu(ActionRegistry actions) {
    Menu result = new Menu("Subtree");    //NON-NLS
    result.addItem(CommandIds.subtreeAdd, MergeSplitTexts.getAddLabel(), actions);
    result.addSeparator();
    result.addItem(CommandIds.subtreeMerge, MergeSplitTexts.getMergeLabel(), actions);
    result.addItem(CommandIds.subtreeSplit, MergeSplitTexts.getSplitLabel(), actions);
    result.addItem(CommandIds.subtreeReset, MergeSplitTexts.getResetLabel(), actions);
    return result;
  }

  /**
   * Debug menu; buildMenuBar adds it unconditionally. Some of its commands, such as the heap dump
   * and run-GC items, are also in getExcludedActionIds.
   */
  public static Menu buildDebugMenu(ActionRegistry actions) {
    Menu result = new Menu(MenuNames.getDebugLabel());
    result.addItem(CommandIds.debugCreateThreadDumps, "Create Periodical Thread Dumps", actions);
    result.addItem(CommandIds.debugLogOpenRepositories, "Log Open Repositories", actions);
    result.addItem(CommandIds.debugEnableRefreshTraceLogging, "Starting Tracing Refreshing", actions);
    result.addSeparator();
    result.addItem(CommandIds.debugLogFileMonitorEvents, "Log File Monitor Events", actions);
    result.addItem(CommandIds.debugLogFileMonitorState, "Log File Monitor State", actions);
    result.addSeparator();
    result.addItem(CommandIds.debugCreateHeapDump, "Create Heap Dump", actions);
    result.addItem(CommandIds.debugRunGc, "Run GC", actions);
    result.addSeparator();
    result.addItem(CommandIds.debugThrowVisibleException, "Throw Visible Exception", actions);
    result.addItem(CommandIds.debugThrowSilentException, "Throw Silent Exception", actions);
    result.addItem(CommandIds.debugThrowQAssertion, "Throw Q Assertion", actions);
    result.addItem(CommandIds.debugThrowNotNullAssertion, "Throw NotNull Assertion", actions);
    result.addItem(CommandIds.debugThrowOome, "Throw OutOfMemoryError", actions);
    result.addItem(CommandIds.debugThrowSwtErrorNoMoreHandles, "Throw SWTError(NO_HANDLES)", actions);
    result.addSeparator();
    result.addItem(CommandIds.debugNativeCrash, "Native Crash", actions);
    result.addItem(CommandIds.debugAllocateMemory, "Allocate RAM", actions);
    result.addSeparator();
    result.addItem(CommandIds.debugEndlessCommand, "Start Endless Command", actions);
    result.addItem(CommandIds.debugLogCreateEndlessTags, "Create Endless Tags", actions);
    result.addItem(CommandIds.debugLockRepository, "Lock Repository", actions);
    result.addSeparator();
    result.addItem(CommandIds.debugRestart, "Restart", actions);
    return result;
  }

  /**
   * Builds the menu under MenuNames.getBranchLabel(): the Git-Flow submenu, checkout, merge,
   * cherry-pick, revert, the rebase and bisect submenus, abort, branch and tag management, commit
   * editing and tracking. buildMenuBar passes editor=true.
   */
  public static Menu buildGitActionsMenu(ActionRegistry actions, boolean editor) {
    Menu result = new Menu(MenuNames.getBranchLabel());
    result.addSubmenu(buildGitFlowMenu(actions));
    result
        .addItem(CommandIds.checkout, CheckoutTexts.getCheckoutLabel(), actions)
        .withIcon(MenuIcons.checkoutIcon(), CheckoutTexts.getCheckoutDescription(), CheckoutTexts.getCheckoutTitle()
        )
    ;
    result.addSeparator();
    result
        .addItem(CommandIds.merge, MergeTexts.getMergeLabel(), actions)
        .withIcon(MenuIcons.mergeIcon(), MergeTexts.getMergeDescription(), MergeTexts.getMergeTitle()
        )
    ;
    result
        .addItem(CommandIds.cherryPick, CherryPickTexts.getCherryPickLabel(), actions)
        .withIcon(MenuIcons.cherryPickIcon(), CherryPickTexts.getCherryPickDescription(), CherryPickTexts.getCherryPickTitle()
        )
    ;
    result
        .addItem(CommandIds.revert, RevertTexts.getRevertLabel(), actions)
        .withIcon(MenuIcons.revertIcon(), RevertTexts.getRevertDescription(), RevertTexts.getRevertTitle()
        )
    ;
    result.addSubmenu(buildRebaseMenu(actions));
    result.addSubmenu(buildBisectMenu(actions));
    result.addItem(CommandIds.branchAbort, MergeTexts.getAbortLabel(), actions);
    result.addSeparator();
    result
        .addItem(CommandIds.branchAdd, BranchLabels.getAddBranchTitle(), actions)
        .withIcon(MenuIcons.branchAddIcon(), BranchLabels.getBranchLabel(), BranchLabels.getAddBranchDescription()
        )
    ;
    result
        .addItem(CommandIds.branchAddTag, BranchLabels.getAddTagTitle(), actions)
        .withIcon(MenuIcons.tagIcon(), BranchLabels.getAddTagName(), BranchLabels.getAddTagDescription()
        )
    ;
    result.addItem(CommandIds.branchRename, BranchLabels.getRenameLabel(), actions);
    result.addItem(CommandIds.branchClose, BranchLabels.getCloseButtonText(), actions);
    result.addItem(CommandIds.branchDelete, BranchLabels.getDeleteButtonText(), actions);
    result.addSeparator();
    // With editor=false the edit-message and edit-author items are omitted, and squash follows the
    // separator directly.
    if (editor) {
      result.addItem(CommandIds.editCommitMessage, Messages.get("Edit Commit Message"), actions);
      result.addItem(CommandIds.editCommitAuthor, Messages.get("Edit Author"), actions);
    }
    result.addItem(CommandIds.squashCommits, Messages.get("Squash Commits"), actions);
    result.addSeparator();
    // The trailing separator sits inside this block, so without hgSupport no doubled separator
    // appears before the tracking items.
    if (ToolVersion.hgSupport) {
      result.addItem(CommandIds.changePhase, Messages.get("Change Phase"), actions);
      result.addItem(CommandIds.branchStrip, StripTexts.getStripLabel(), actions);
      result.addSeparator();
    }
    result.addItem(CommandIds.branchSetTracking, BranchLabels.getSetTrackedBranchTitle(), actions);
    result.addItem(CommandIds.branchResetTracking, BranchLabels.getStopTrackingTitle(), actions);
    return result;
  }

  /**
   * Index 0 yields IllegalArgumentException for a null argument. Any other value, such as the 1 to
   * 4 the getters pass, yields IllegalStateException with a fixed message.
   */
  private static void throwNotNullViolation(int i) {
    throw (i == 0? new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0")):new IllegalStateException(String.format("@NotNull method must not return null")));
  }
}
