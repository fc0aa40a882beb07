/*
 * Builds the table of command entries and their default keystrokes, and serves it to the rest of
 * the UI through the provider and contributor interfaces. The constructor makes an ActionFactory
 * from the global accelerator settings and fills the ActionTable through initActions. Only then
 * does it wrap itself in KeyStrokeOverrides, which becomes the CommandRegistry handed out by
 * getStatusProvider. Callers reach the table as a map through getProperties, or action by action
 * through the lookup returned by getRepositoryHandle. contribute gives each ActionBase the
 * keystroke the dispatcher reports for its action. Which entries exist depends on the platform,
 * Features.hgSupport and debug mode.
 */
package com.miratra.norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import com.miratra.sc.application.LicenseAgreementTexts;

import norterex.AboutTexts;
import norterex.AbstractComparePreview;
import norterex.Action;
import norterex.ActionBase;
import norterex.ActionContributor;
import norterex.ActionFactory;
import norterex.ActionProvider;
import norterex.CommandRegistry;
import norterex.ActionTable;
import norterex.RepositoryTexts;
import norterex.AddStrings;
import norterex.BisectTexts;
import norterex.BlameActions;
import norterex.BlameStrings;
import norterex.BranchLabels;
import norterex.CheckoutTexts;
import norterex.CherryPickTexts;
import norterex.CloneTexts;
import norterex.CommandIds;
import norterex.CommitTexts;
import norterex.CompareActions;
import norterex.CompareModes;
import norterex.ConflictResolveTexts;
import norterex.ConflictSolverActions;
import norterex.ConflictSolverTexts;
import norterex.DeleteTexts;
import norterex.DiscardTexts;
import norterex.Environment;
import norterex.ExtensionActions;
import norterex.Features;
import norterex.FetchTexts;
import norterex.FileCompareActions;
import norterex.FileCompareTexts;
import norterex.GcTexts;
import norterex.HistoryLabels;
import norterex.IgnoreTexts;
import norterex.IndexEditorViews;
import norterex.MenuNames;
import norterex.MenuModel;
import norterex.MergeExecutor;
import norterex.MergeSplitTexts;
import norterex.MergeTexts;
import norterex.Messages;
import norterex.UiPlatform;
import norterex.PlatformKeys;
import norterex.PreferenceTexts;
import norterex.PreviewTexts;
import norterex.PushTexts;
import norterex.RebaseTexts;
import norterex.RegistrationTexts;
import norterex.RemoteTexts;
import norterex.RemoveTexts;
import norterex.ResetTexts;
import norterex.RevertTexts;
import norterex.SaveActions;
import norterex.FileListTexts;
import norterex.SettingsSource;
import norterex.ShowChangesText;
import norterex.StageTexts;
import norterex.StandaloneAction;
import norterex.StashTexts;
import norterex.StripTexts;
import norterex.SubmoduleTexts;
import norterex.ContactSupportAction;
import norterex.SyncTexts;
import norterex.TagGroupingTexts;
import norterex.ToolbarTexts;
import norterex.UndoCommitTexts;
import norterex.UnstageTexts;
import norterex.UpdateCheckTexts;
import norterex.ViewModifiers;
import norterex.WebsiteAction;
import norterex.WindowActions;
import norterex.WrappedException;
import org.eclipse.swt.SWT;

/**
 * One object plays two roles: the ActionProvider that exposes the filled table and menu, and the
 * ActionContributor that gives keystrokes to ActionBase objects. self returns this same instance,
 * so both roles share one table and one dispatcher.
 */
final class MainActionRegistry implements ActionProvider, ActionContributor {
   /**
    * Created empty and only handed out by getMenu; nothing in this class adds items to it.
    */
   final MenuModel menu = new MenuModel();
   /**
    * Receives every entry added in initActions and is later searched by action through getEntry.
    * add returns an entry on which chained setKey, setKeys and setGroup calls attach default keys
    * and a group.
    */
   final ActionTable registry = new ActionTable();
   /**
    * Built from the global accelerators in the application settings before any entry is added to
    * the table.
    */
   final ActionFactory factory;
   /**
    * Assigned as the last step of the constructor and null until then, so neither contribute nor
    * getStatusProvider may be reached while initActions is still running.
    */
   private final CommandRegistry dispatcher;

   /**
    * Order matters here. The factory exists before initActions runs, and KeyStrokeOverrides
    * receives this object only after every default entry is already in the table.
    */
   public MainActionRegistry(ApplicationSettings settings) {
      this.factory = new ActionFactory(settings.getAcceleratorSettings().getGlobalAccelerators());
      this.initActions();
      this.dispatcher = new KeyStrokeOverrides(this);
   }

   /**
    * Returns the map view that asMap produces. The raw Map type leaves key and value types
    * unchecked at compile time.
    */
   @Override
   @NotNull
   public Map getProperties() {
      return this.registry.asMap();
   }

   /**
    * Returns a lambda rather than a snapshot, so each lookup through the returned SettingsSource
    * searches the registry as it stands at the moment of the call.
    */
   @Override
   @NotNull
   public SettingsSource getRepositoryHandle() {
      return (action) -> this.registry.getEntry(action);
   }

   /**
    * Every caller gets the same KeyStrokeOverrides instance that was created in the constructor.
    */
   @Override
   @NotNull
   public CommandRegistry getStatusProvider() {
      return this.dispatcher;
   }

   @Override
   @NotNull
   public MenuModel getMenu() {
      return this.menu;
   }

   /**
    * Returns this instance, so the provider view and the contributor are the same object.
    */
   @Override
   @NotNull
   public ActionProvider self() {
      return this;
   }

   /**
    * Requires the ActionBase to carry an action. A null action ends in WrappedException before
    * anything is changed. Otherwise the keystroke the dispatcher holds for that action is passed
    * to setStatus.
    */
   @Override
   public void contribute(ActionBase actionBase) {
      Action action = actionBase.getAction();
      if (action == null) {
         throw new WrappedException();
      } else {
         actionBase.setStatus(this.dispatcher.getKeyStroke(action));
      }
   }

   /**
    * Fills the table with every built-in command. Each add pairs a command id with a label. A
    * chained setKey(modifiers, key) or setKeys(modifiers, key, modifiers, key) then attaches
    * default keystrokes. Modifier masks are combined with bitwise OR, and 0 as the modifier mask
    * means the key alone. Some entries depend on the platform, the hg feature flag or debug mode.
    * Helper classes add their own groups near the end.
    */
   private void initActions() {
      // Labels built as an English prefix plus translated text give distinct labels to entries
      // whose translated part is the same. For example, Messages.translate("Rename") yields both
      // the bare Rename entry and Repository Rename further down.
      this.registry.add(CommandIds.repositoryAdd, "Repository " + RepositoryTexts.getAddRepositoryLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 79);
      this.registry.add(CommandIds.repositoryAddGroup, Messages.translate("Add Group"));
      // Clone uses the same key code as Add Repository; adding SHIFT to the primary modifier is
      // the only difference between the two bindings.
      this.registry.add(CommandIds.repositoryClone, CloneTexts.getCloneLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 79);
      this.registry.add(CommandIds.repositorySearch, Messages.translate("Search for Repositories"));
      this.registry.add(CommandIds.openWorkingTree, "Open Working Tree");
      this.registry.add(CommandIds.openRootLog, "Open Root Log");
      // The close entry takes its id, modifier mask and key from WindowActions rather than from
      // CommandIds and PlatformKeys, so its binding is defined there.
      this.registry.add(WindowActions.CLOSE, "Close").setKey(WindowActions.CLOSE_MODIFIERS, WindowActions.CLOSE_KEY);
      this.registry.add(CommandIds.worktreeAdd, Messages.translate("Add Worktree"));
      this.registry.add(CommandIds.worktreeRemove, Messages.translate("Remove Worktree"));
      this.registry.add(CommandIds.worktreePrune, Messages.translate("Prune Obsolete Worktrees"));
      this.registry.add(CommandIds.repositorySettings, Messages.translate("Settings")).setKey(SWT.ALT, SWT.CR);
      this.registry.add(CommandIds.repositoryEditConfig, "Edit Git Config - Repository");
      this.registry.add(CommandIds.repositoryEditConfigUser, "Edit Git Config - User");
      // Exit is added only when the platform is not Mac. The same test further down also leaves
      // out Preferences, the license agreement and About.
      if (!UiPlatform.isMac()) {
         this.registry.add(CommandIds.exit, MenuNames.getExitLabel()).setKey(SWT.ALT, 88);
      }

      this.registry.add(CommandIds.revealCommit, "Reveal Commit");
      this.registry.add(CommandIds.revealCommitExtend, "Compare with Selected Commit");
      this.registry.add(CommandIds.revealCommitWithHead, "Compare with HEAD");
      // Filter Commits and Filter Files receive the identical primary-modifier binding but remain
      // separate entries in the table.
      this.registry.add(CommandIds.filterCommits, "Filter Commits").setKey(PlatformKeys.PRIMARY_MODIFIER, 70);
      this.registry.add(CommandIds.filterFiles, "Filter Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 70);
      // setKeys takes two modifier/key pairs. Here both pairs share one key code and differ only
      // in adding SHIFT or ALT to the primary modifier.
      this.registry.add(CommandIds.selectCommittableFiles, FileListTexts.getSelectCommittableLabel()).setKeys(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 65, PlatformKeys.PRIMARY_MODIFIER | SWT.ALT, 65);
      this.registry.add(CommandIds.selectDirectory, FileListTexts.getSelectDirectoryLabel());
      this.registry.add(CommandIds.selectRoot, "Select Repository Root");
      this.registry.add(CommandIds.copyName, "Copy Name");
      // Copy Path pairs ALT with Insert and COMMAND plus CTRL with a key code. Copy Relative Path
      // below adds SHIFT to the first pair and replaces CTRL with SHIFT in the second.
      this.registry.add(CommandIds.copyPath, "Copy Path").setKeys(SWT.ALT, SWT.INSERT, SWT.COMMAND | SWT.CTRL, 67);
      this.registry.add(CommandIds.copyRelativePath, "Copy Relative Path").setKeys(SWT.SHIFT | SWT.ALT, SWT.INSERT, SWT.COMMAND | SWT.SHIFT, 67);
      this.registry.add(CommandIds.copyCommitMessage, "Copy Message");
      this.registry.add(CommandIds.copyId, "Copy ID");
      this.registry.add(CommandIds.clearOutput, "Clear Output").setKey(PlatformKeys.PRIMARY_MODIFIER, SWT.BS);
      // Child and parent commit selection use ALT with the up and down arrows. The Blame
      // navigation entries near the end are given these same two keystrokes under their own group.
      this.registry.add(CommandIds.gotoChildrenCommit, "Select Child Commit").setKey(SWT.ALT, SWT.ARROW_UP);
      this.registry.add(CommandIds.gotoParentsCommit, "Select Parent Commit").setKey(SWT.ALT, SWT.ARROW_DOWN);
      this.registry.add(CommandIds.configureToolbar, ToolbarTexts.CONFIGURE_TITLE);
      if (!UiPlatform.isMac()) {
         this.registry.add(CommandIds.preferences, PreferenceTexts.getTitle()).setKey(PlatformKeys.PRIMARY_MODIFIER, 44);
      }

      // A modifier mask of 0 binds F5 alone. Review Sync and Changes Reload further down use SHIFT
      // with F5.
      this.registry.add(CommandIds.refresh, "Refresh").setKey(0, SWT.F5);
      this.registry.add(CommandIds.viewToolBar, "Show Toolbar");
      this.registry.add(CommandIds.viewSeparateWtAndIndex, "Separate Working Tree and Index");
      // The file-view toggles use the primary modifier with key codes that rise by one per entry,
      // from 48 here to 55 at Show Files From Submodules.
      this.registry.add(CommandIds.viewRecursive, "Files from Subdirectories").setKey(PlatformKeys.PRIMARY_MODIFIER, 48);
      this.registry.add(CommandIds.viewUnchanged, "Show Unchanged Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 49);
      this.registry.add(CommandIds.viewUnversioned, "Show Unversioned Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 50);
      this.registry.add(CommandIds.viewIgnored, "Show Ignored Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 51);
      this.registry.add(CommandIds.viewUnchangedAssumed, "Show Assume-Unchanged Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 52);
      this.registry.add(CommandIds.viewSkipped, "Show Skipped Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 53);
      this.registry.add(CommandIds.viewRenameSource, "Show Rename Source Files").setKey(PlatformKeys.PRIMARY_MODIFIER, 54);
      this.registry.add(CommandIds.viewFromSubmodules, "Show Files From Submodules").setKey(PlatformKeys.PRIMARY_MODIFIER, 55);
      // Set Anchor Commit gives a CTRL pair and a COMMAND pair with the same key code instead of
      // using the primary modifier.
      this.registry.add(CommandIds.viewSetAnchorCommit, "Set Anchor Commit").setKeys(SWT.CTRL, 73, SWT.COMMAND, 73);
      this.registry.add(CommandIds.configureTagGrouping, TagGroupingTexts.getConfigure());
      // Fetch and Push mirror each other. ALT or the primary modifier with Page Down fetches, and
      // with Page Up pushes. The remote fetch and push-to variants add SHIFT to both pairs.
      this.registry.add(CommandIds.fetch, FetchTexts.getFetchActionLabel()).setKeys(SWT.ALT, SWT.PAGE_DOWN, PlatformKeys.PRIMARY_MODIFIER, SWT.PAGE_DOWN);
      this.registry.add(CommandIds.remoteFetch, RemoteTexts.getFetchLabel()).setKeys(SWT.SHIFT | SWT.ALT, SWT.PAGE_DOWN, PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, SWT.PAGE_DOWN);
      this.registry.add(CommandIds.remoteFetchMore, RemoteTexts.getFetchMoreLabel());
      this.registry.add(CommandIds.sync, SyncTexts.getTitle()).setKey(PlatformKeys.PRIMARY_MODIFIER, 89);
      this.registry.add(CommandIds.push, PushTexts.getPushName()).setKeys(SWT.ALT, SWT.PAGE_UP, PlatformKeys.PRIMARY_MODIFIER, SWT.PAGE_UP);
      this.registry.add(CommandIds.pushTo, PushTexts.getPushToLabel()).setKeys(SWT.SHIFT | SWT.ALT, SWT.PAGE_UP, PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, SWT.PAGE_UP);
      // This push variant needs all three modifiers at once: primary, SHIFT and ALT.
      this.registry.add(CommandIds.pushToGerrit, PushTexts.getPushToGerritLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT | SWT.ALT, 85);
      this.registry.add(CommandIds.pushCommits, PushTexts.getPushUpToLabel());
      this.registry.add(CommandIds.remoteAdd, "Remote " + RemoteTexts.getAddLabel());
      this.registry.add(CommandIds.remoteRename, "Remote " + RemoteTexts.getRenameLabel()).setKey(0, SWT.F2);
      this.registry.add(CommandIds.remoteDelete, "Remote " + RemoteTexts.getDeleteLabel());
      this.registry.add(CommandIds.setDepth, RemoteTexts.getSetDepthLabel());
      this.registry.add(CommandIds.remoteCopyUrl, RemoteTexts.getCopyUrlLabel());
      this.registry.add(CommandIds.remoteProperties, RemoteTexts.getPropertiesLabel());
      // Submodule labels follow the prefix pattern. Deactivate is translated inline, while the
      // other verbs come from SubmoduleTexts.
      this.registry.add(CommandIds.submoduleInit, "Submodule " + SubmoduleTexts.getInitializeLabel());
      this.registry.add(CommandIds.submoduleSync, "Submodule " + SubmoduleTexts.getSynchronizeLabelShort());
      this.registry.add(CommandIds.submoduleReset, "Submodule " + SubmoduleTexts.getResetLabel());
      this.registry.add(CommandIds.submoduleRegister, "Submodule " + SubmoduleTexts.getAddLabel());
      this.registry.add(CommandIds.submoduleDeactivate, "Submodule " + Messages.translate("Deactivate"));
      this.registry.add(CommandIds.submoduleDeinit, "Submodule " + SubmoduleTexts.getDeinitLabel());
      this.registry.add(CommandIds.submoduleUnregister, "Submodule " + SubmoduleTexts.getUnregisterLabel());
      // Stage, Unstage and Index Editor share one key code. The primary modifier alone stages,
      // adding SHIFT unstages, and adding ALT opens the index editor.
      this.registry.add(CommandIds.stage, StageTexts.getStageLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 84);
      this.registry.add(CommandIds.unstage, UnstageTexts.getUnstageLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 84);
      this.registry.add(CommandIds.indexEditor, "Index Editor").setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.ALT, 84);
      // The Add entry exists only when Features.hgSupport is set while the table is being filled.
      if (Features.hgSupport) {
         this.registry.add(CommandIds.add, AddStrings.getAddLabel());
      }

      this.registry.add(CommandIds.ignore, IgnoreTexts.getLocalizedIgnoreLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 73);
      this.registry.add(CommandIds.ignoreReveal, Messages.translate("Edit Ignore File"));
      // Unmodified F2 is also set on the remote, stash, branch, commit-message and repository
      // rename entries; each is a separate entry with the same keystroke.
      this.registry.add(CommandIds.rename, Messages.translate("Rename")).setKey(0, SWT.F2);
      this.registry.add(CommandIds.assumeUnchangedToggle, "Toggle 'Assume Unchanged'");
      this.registry.add(CommandIds.skipWorkTree, "Toggle 'Skip Worktree'");
      this.registry.add(CommandIds.resolve, ConflictResolveTexts.getResolveLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 86);
      // Commit takes the primary modifier alone, and Use Message for Commit adds SHIFT to the same
      // key code.
      this.registry.add(CommandIds.commit, CommitTexts.getCommitLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 75);
      this.registry.add(CommandIds.fixup, "Use Message for Commit").setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 75);
      // The reset entries share one key code. The primary modifier resets, adding SHIFT gives the
      // advanced reset, and adding ALT undoes the last commit.
      this.registry.add(CommandIds.reset, ResetTexts.getResetLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 82);
      this.registry.add(CommandIds.resetAdvanced, ResetTexts.getResetAdvancedLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 82);
      this.registry.add(CommandIds.undoLastCommit, UndoCommitTexts.getUndoLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.ALT, 82);
      // Discard's binding, the primary modifier with this key code, is also given to the Blame
      // Undo Go To entry near the end.
      this.registry.add(CommandIds.discard, DiscardTexts.getLocalizedDiscardLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 90);
      this.registry.add(CommandIds.remove, RemoveTexts.getRemoveLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 45);
      // The delete key code comes from PlatformKeys rather than an SWT constant. Repository Remove
      // further down uses the same unmodified key.
      this.registry.add(CommandIds.delete, DeleteTexts.getDeleteLabel()).setKey(0, PlatformKeys.DELETE_KEY);
      this.registry.add(CommandIds.clean, Messages.translate("Clean Working Tree"));
      // Stash All, Save As and the file-compare Save entry all get the primary modifier with this
      // key code; Apply Stash adds SHIFT to it.
      this.registry.add(CommandIds.stashSave, StashTexts.getStashAllLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 83);
      this.registry.add(CommandIds.stashSaveSelection, StashTexts.getStashSelectionLabel());
      this.registry.add(CommandIds.stashApply, StashTexts.getApplyStashLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 83);
      this.registry.add(CommandIds.stashRename, StashTexts.getRenameStashLabel()).setKey(0, SWT.F2);
      this.registry.add(CommandIds.stashDrop, StashTexts.getDropStashLabel());
      this.registry.add(CommandIds.localGc, GcTexts.getRunGcLabel());
      // The LFS and flow entries put a fixed English prefix before a translated verb and carry no
      // default keys. flowContext alone uses the bare translated name.
      this.registry.add(CommandIds.lfsInstall, "LFS " + Messages.translate("Install"));
      this.registry.add(CommandIds.lfsTrack, "LFS " + Messages.translate("Track"));
      this.registry.add(CommandIds.lfsLock, "LFS Lock");
      this.registry.add(CommandIds.lfsUnlock, "LFS Unlock");
      this.registry.add(CommandIds.lfsPrune, "LFS " + Messages.translate("Prune"));
      this.registry.add(CommandIds.flowContext, Messages.translate("Git-Flow"));
      this.registry.add(CommandIds.flowFeatureStart, "Git-Flow: " + Messages.translate("Start Feature"));
      this.registry.add(CommandIds.flowIntegrateDevelop, "Git-Flow: " + Messages.translate("Integrate Develop"));
      this.registry.add(CommandIds.flowFeatureFinish, "Git-Flow: " + Messages.translate("Finish Feature"));
      this.registry.add(CommandIds.flowHotfixStart, "Git-Flow: " + Messages.translate("Start Hotfix"));
      this.registry.add(CommandIds.flowHotfixFinish, "Git-Flow: " + Messages.translate("Finish Hotfix"));
      this.registry.add(CommandIds.flowReleaseStart, "Git-Flow: " + Messages.translate("Start Release"));
      this.registry.add(CommandIds.flowReleaseFinish, "Git-Flow: " + Messages.translate("Finish Release"));
      this.registry.add(CommandIds.flowSupportStart, "Git-Flow: " + Messages.translate("Start Support Branch"));
      this.registry.add(CommandIds.flowConfigure, "Git-Flow: " + Messages.translate("Configure"));
      this.registry.add(CommandIds.checkout, CheckoutTexts.getCheckoutLabel()).setKey(PlatformKeys.PRIMARY_MODIFIER, 71);
      // Merge, Cherry-Pick and Revert use SWT.CTRL directly instead of the primary modifier. They
      // pass 0, 0 as the second modifier/key pair, so only the first pair names a key.
      this.registry.add(CommandIds.merge, MergeTexts.getTitle()).setKeys(SWT.CTRL, 77, 0, 0);
      this.registry.add(CommandIds.cherryPick, CherryPickTexts.getTitle()).setKeys(SWT.CTRL | SWT.SHIFT, 77, 0, 0);
      this.registry.add(CommandIds.revert, RevertTexts.getRevertLabel()).setKeys(SWT.CTRL | SWT.ALT, 77, 0, 0);
      // Rebase HEAD To uses the primary modifier, and Rebase To HEAD adds SHIFT to the same key
      // code.
      this.registry.add(CommandIds.rebaseHeadTo, RebaseTexts.getRebaseHeadTo()).setKey(PlatformKeys.PRIMARY_MODIFIER, 68);
      this.registry.add(CommandIds.rebaseContinue, "Rebase " + RebaseTexts.getContinue());
      this.registry.add(CommandIds.rebaseSkip, "Rebase " + RebaseTexts.getSkip());
      this.registry.add(CommandIds.rebaseToHead, RebaseTexts.getRebaseToHead()).setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 68);
      this.registry.add(CommandIds.rebaseInteractive, RebaseTexts.getInteractive());
      this.registry.add(CommandIds.branchSplit, RebaseTexts.getBranchSplit());
      this.registry.add(CommandIds.subtreeAdd, "Subtree " + MergeSplitTexts.getAddLabel());
      this.registry.add(CommandIds.subtreeMerge, "Subtree " + MergeSplitTexts.getMergeLabel());
      this.registry.add(CommandIds.subtreeSplit, "Subtree " + MergeSplitTexts.getSplitLabel());
      this.registry.add(CommandIds.subtreeReset, "Subtree " + MergeSplitTexts.getResetLabel());
      this.registry.add(CommandIds.bisectStart, "Bisect " + BisectTexts.getStartLabel());
      this.registry.add(CommandIds.bisectGood, "Bisect " + BisectTexts.getGoodLabel());
      this.registry.add(CommandIds.bisectBad, "Bisect " + BisectTexts.getBadLabel());
      this.registry.add(CommandIds.bisectExit, "Bisect " + BisectTexts.getResetLabel());
      this.registry.add(CommandIds.branchAbort, "Abort (branch operation)");
      // Add Branch is F7 alone, and Add Tag is SHIFT with F7.
      this.registry.add(CommandIds.branchAdd, BranchLabels.getAddBranchTitle()).setKey(0, SWT.F7);
      this.registry.add(CommandIds.branchAddTag, BranchLabels.getAddTagTitle()).setKey(SWT.SHIFT, SWT.F7);
      this.registry.add(CommandIds.branchRename, "Branch " + BranchLabels.getRenameLabel()).setKey(0, SWT.F2);
      this.registry.add(CommandIds.branchClose, "Branch " + BranchLabels.getCloseButtonText());
      this.registry.add(CommandIds.branchDelete, "Branch " + BranchLabels.getDeleteButtonText());
      this.registry.add(CommandIds.editCommitMessage, Messages.translate("Edit Commit Message")).setKey(0, SWT.F2);
      this.registry.add(CommandIds.editCommitAuthor, Messages.translate("Edit Author"));
      this.registry.add(CommandIds.squashCommits, Messages.translate("Squash Commits")).setKey(PlatformKeys.PRIMARY_MODIFIER, 74);
      // Change Phase and Strip are registered only under Features.hgSupport, like the Add entry
      // above.
      if (Features.hgSupport) {
         this.registry.add(CommandIds.changePhase, Messages.translate("Change Phase"));
         this.registry.add(CommandIds.stripCommit, StripTexts.getStripLabel());
      }

      this.registry.add(CommandIds.branchSetTracking, BranchLabels.getSetTrackedBranchTitle());
      this.registry.add(CommandIds.branchResetTracking, BranchLabels.getStopTrackingTitle());
      this.registry.add(CommandIds.open, "Open (from Working Tree)");
      // Show Changes is F4 alone, and Compare with Working Tree adds SHIFT.
      this.registry.add(CommandIds.showChanges, ShowChangesText.getShowChangesLabel()).setKey(0, SWT.F4);
      this.registry.add(CommandIds.compareWithWorkingTree, HistoryLabels.getCompareWithWorkingTreeText()).setKey(SWT.SHIFT, SWT.F4);
      this.registry.add(CommandIds.saveAs, Messages.translate("Save As")).setKey(PlatformKeys.PRIMARY_MODIFIER, 83);
      this.registry.add(CommandIds.conflictSolver, ConflictSolverTexts.getConflictSolverName());
      this.registry.add(CommandIds.log, "Log").setKey(PlatformKeys.PRIMARY_MODIFIER, 76);
      // Log, Blame and Investigate share one key code. The primary modifier alone opens the log,
      // Blame has two pairs that add SHIFT or ALT, and Investigate combines ALT, primary and
      // SHIFT.
      this.registry.add(CommandIds.annotate, BlameStrings.getBlameLabel()).setKeys(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 76, PlatformKeys.PRIMARY_MODIFIER | SWT.ALT, 76);
      this.registry.add(CommandIds.investigate, BlameStrings.getInvestigateLabel()).setKey(SWT.ALT | PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 76);
      // Create Pull Request and the comment navigation entries use fixed SWT.CTRL with ALT, not
      // the primary modifier.
      this.registry.add(CommandIds.reviewPullRequestCreate, Messages.translate("Create Pull Request")).setKey(SWT.CTRL | SWT.ALT, 85);
      this.registry.add(CommandIds.reviewCommentCreate, Messages.translate("Add Comment"));
      this.registry.add(CommandIds.previewCommentNext, "Next Comment").setKey(SWT.CTRL | SWT.ALT, SWT.ARROW_DOWN);
      this.registry.add(CommandIds.previewCommentPrevious, "Previous Comment").setKey(SWT.CTRL | SWT.ALT, SWT.ARROW_UP);
      this.registry.add(CommandIds.reviewSync, "Review Sync").setKey(SWT.SHIFT, SWT.F5);
      this.registry.add(CommandIds.reviewShowClosedPullRequests, "Show Closed Pull Requests");
      this.registry.add(CommandIds.reviewConfigure, "Review " + Messages.translate("Configure"));
      this.registry.add(CommandIds.reviewDumpDatabase, "Review Dump Database");
      // New Window uses the primary modifier, and Show Log Window adds SHIFT to the same key code.
      this.registry.add(CommandIds.newWindow, "New Window").setKey(PlatformKeys.PRIMARY_MODIFIER, 78);
      this.registry.add(CommandIds.windowWorkingTree, "Show Working Tree Window");
      this.registry.add(CommandIds.logRepository, "Show Log Window").setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 78);
      // WindowActions adds its entries to the same table at this point, between the window
      // commands and the view activation entries.
      WindowActions.registerActions(this.registry);
      this.registry.add(CommandIds.windowMaximizeRestore, "Maximize View");
      this.registry.add(CommandIds.windowHideView, "Hide View");
      // Each view activation entry gets a PRIMARY and a SECONDARY pair from ViewModifiers with one
      // key code. The codes rise from 49 for Repositories to 56 for Comments. Journal and Graph
      // are both given 53, and Debug Log has no keys.
      this.registry.add(CommandIds.windowDirectories, "Activate Repositories").setKeys(ViewModifiers.PRIMARY, 49, ViewModifiers.SECONDARY, 49);
      this.registry.add(CommandIds.windowBranches, "Activate Branches").setKeys(ViewModifiers.PRIMARY, 50, ViewModifiers.SECONDARY, 50);
      this.registry.add(CommandIds.windowFiles, "Activate Files").setKeys(ViewModifiers.PRIMARY, 51, ViewModifiers.SECONDARY, 51);
      this.registry.add(CommandIds.windowChanges, "Activate Changes").setKeys(ViewModifiers.PRIMARY, 52, ViewModifiers.SECONDARY, 52);
      this.registry.add(CommandIds.windowJournal, "Activate Journal").setKeys(ViewModifiers.PRIMARY, 53, ViewModifiers.SECONDARY, 53);
      this.registry.add(CommandIds.windowGraph, "Activate " + HistoryLabels.getGraphLabel()).setKeys(ViewModifiers.PRIMARY, 53, ViewModifiers.SECONDARY, 53);
      this.registry.add(CommandIds.windowCommit, "Activate " + MenuNames.getCommitLabel()).setKeys(ViewModifiers.PRIMARY, 54, ViewModifiers.SECONDARY, 54);
      this.registry.add(CommandIds.windowOutput, "Activate " + MenuNames.getOutputLabel()).setKeys(ViewModifiers.PRIMARY, 55, ViewModifiers.SECONDARY, 55);
      this.registry.add(CommandIds.windowComments, "Activate " + HistoryLabels.getCommentsLabel()).setKeys(ViewModifiers.PRIMARY, 56, ViewModifiers.SECONDARY, 56);
      this.registry.add(CommandIds.windowDebugLog, "Activate " + HistoryLabels.getDebugLogLabel());
      // Perspective switches pair CTRL plus ALT and SHIFT plus ALT with the same key code: 49 for
      // the main layout and 50 for the review layout.
      this.registry.add(CommandIds.windowLayoutSetMain, "Main Perspective").setKeys(SWT.CTRL | SWT.ALT, 49, SWT.SHIFT | SWT.ALT, 49);
      this.registry.add(CommandIds.windowLayoutSetReview, "Review Perspective").setKeys(SWT.CTRL | SWT.ALT, 50, SWT.SHIFT | SWT.ALT, 50);
      // The standalone entry takes its id, title and group from StandaloneAction and gets no
      // default key.
      this.registry.add(StandaloneAction.ID, StandaloneAction.TITLE).setGroup(StandaloneAction.GROUP);
      this.registry.add(CommandIds.findObject, Messages.translate("Find Object")).setKey(PlatformKeys.PRIMARY_MODIFIER, 80);
      // The website, documentation, support, update-check and registration entries carry no keys;
      // their titles come from the text classes named on each line.
      this.registry.add(CommandIds.mailingList, WebsiteAction.websiteTitle);
      this.registry.add(CommandIds.openDocumentation, "Online Documentation");
      this.registry.add(CommandIds.contactSupport, ContactSupportAction.getTitle());
      this.registry.add(CommandIds.checkForNewVersion, UpdateCheckTexts.getCheckForNewVersion());
      this.registry.add(CommandIds.checkForLatestBuild, UpdateCheckTexts.getCheckForLatestBuild());
      this.registry.add(CommandIds.register, RegistrationTexts.getRegisterTitle());
      if (!UiPlatform.isMac()) {
         this.registry.add(CommandIds.licenseAgreement, LicenseAgreementTexts.title);
         this.registry.add(CommandIds.about, AboutTexts.getAboutTitle());
      }

      // debugging commands
      if (Environment.isDebugEnabled()) {
         // These entries have plain English labels and no keys. None of them exists unless
         // Environment.isDebugEnabled() returned true while the table was being filled.
         this.registry.add(CommandIds.debugCreateThreadDumps, "Create Periodical Thread Dumps");
         this.registry.add(CommandIds.debugLogOpenRepositories, "Log Open Repositories");
         this.registry.add(CommandIds.debugEnableRefreshTraceLogging, "Starting Tracing Refreshing");
         this.registry.add(CommandIds.debugLogFileMonitorEvents, "Log File Monitor Events");
         this.registry.add(CommandIds.debugLogFileMonitorState, "Log File Monitor State");
         this.registry.add(CommandIds.debugCreateHeapDump, "Create Heap Dump");
         this.registry.add(CommandIds.debugRunGc, "Run GC");
         this.registry.add(CommandIds.debugThrowVisibleException, "Throw Visible Exception");
         this.registry.add(CommandIds.debugThrowSilentException, "Throw Silent Exception");
         this.registry.add(CommandIds.debugThrowQAssertion, "Throw Q Assertion");
         this.registry.add(CommandIds.debugThrowNotNullAssertion, "Throw NotNull Assertion");
         this.registry.add(CommandIds.debugThrowOome, "Throw OutOfMemoryError");
         this.registry.add(CommandIds.debugThrowSwtErrorNoMoreHandles, "Throw SWTError(NO_HANDLES)");
         this.registry.add(CommandIds.debugNativeCrash, "Native Crash");
         this.registry.add(CommandIds.debugAllocateMemory, "Allocate RAM");
         this.registry.add(CommandIds.debugEndlessCommand, "Start Endless Command");
         this.registry.add(CommandIds.debugLogCreateEndlessTags, "Create Endless Tags");
         this.registry.add(CommandIds.debugLockRepository, "Lock Repository");
         this.registry.add(CommandIds.debugRestart, "Restart");
      }

      // Repository context entries follow. Repository Remove takes the delete key and Repository
      // Rename takes F2, both without modifiers.
      this.registry.add(CommandIds.repositoryClose, "Repository Close");
      this.registry.add(CommandIds.repositoryFavorite, "Repository Toggle Favorite");
      this.registry.add(CommandIds.repositoryOpen, "Open Repository");
      this.registry.add(CommandIds.repositoryOpenInNewWindow, "Open Repository in New Window");
      this.registry.add(CommandIds.repositoryRemove, "Repository " + Messages.translate("Remove")).setKey(0, PlatformKeys.DELETE_KEY);
      this.registry.add(CommandIds.repositoryRename, "Repository " + Messages.translate("Rename")).setKey(0, SWT.F2);
      // Branch-view sort modes and grouping options are label-only entries with no default keys.
      this.registry.add(CommandIds.branchesSortByName, "Sort Refs by Name");
      this.registry.add(CommandIds.branchesSortByNameReversed, "Sort Refs by Name (Numbers Reversed)");
      this.registry.add(CommandIds.branchesSortByTime, "Sort Refs by Commit Time");
      this.registry.add(CommandIds.branchesGitFlowRemoteOnly, "Branches: Show remote branches in their Git-Flow sections");
      this.registry.add(CommandIds.branchesSectionize, "Branches: Group tags and branches by path-like name (foo/bar)");
      this.registry.add(CommandIds.branchesSectionizeCompact, "Branches: Except for single refs");
      this.registry.add(CommandIds.branchesSectionsBeforeRefs, "Branches: Show groups first");
      this.registry.add(CommandIds.branchesSectionizeAfterLastSlash, "Branches: After Last Slash");
      this.registry.add(CommandIds.branchesSelectObsolete, "Branches: Select Obsolete Local Branches");
      // The compare preview adds its ignore-line-separator and compact-display entries to this
      // table; null is passed as the first argument in both calls.
      AbstractComparePreview.bindIgnoreLineSeparators(null, this.registry);
      AbstractComparePreview.bindCompactDisplay(null, this.registry);
      // Changes Reload gets SHIFT with F5, the same keystroke as Review Sync.
      this.registry.add(CommandIds.previewRefresh, "Changes Reload").setKey(SWT.SHIFT, SWT.F5);
      this.registry.add(CommandIds.previewUndo, "Changes " + PreviewTexts.getUndoLabel());
      // The two explicit comparison modes take their labels from the CompareModes titles, while
      // Changes Automatic has a fixed English label.
      this.registry.add(CommandIds.previewCompareHeadVsIndex, CompareModes.HEAD_VS_INDEX.getTitle());
      this.registry.add(CommandIds.previewCompareIndexVsWT, CompareModes.INDEX_VS_WORKING_TREE.getTitle());
      this.registry.add(CommandIds.previewCompareAutomatic, "Changes Automatic");
      this.registry.add(CommandIds.repositorySelectObsolete, "Select Obsolete Repositories");
      // Reveal Previous Commit and Reveal Working Tree use ALT with the Left arrow and with Home.
      // The Blame go-to-first entry below also uses ALT with Home.
      this.registry.add(CommandIds.revealPrevCommit, "Reveal Previous Commit").setKey(SWT.ALT, SWT.ARROW_LEFT);
      this.registry.add(CommandIds.revealHomeCommit, "Reveal Working Tree").setKey(SWT.ALT, SWT.HOME);
      // The log display options that follow, covering coloring, sort order, subtree merge
      // inclusion and graph filtering, are all registered without keys.
      this.registry.add(CommandIds.logCommitsColoringDefault, "Default Coloring");
      this.registry.add(CommandIds.logCommitsColoringBranch, "Branch Coloring");
      this.registry.add(CommandIds.logCommitsColoringMerge, "Mergeable Coloring");
      this.registry.add(CommandIds.logCommitsColoringLegacy, "Varying Coloring");
      this.registry.add(CommandIds.sortCommitsAsIs, "Sort By Time");
      this.registry.add(CommandIds.sortCommitsPrimaryParentsFirst, "Sort Primary Parents First");
      this.registry.add(CommandIds.sortCommitsMergeParentsFirst, "Sort Merge Parents First");
      this.registry.add(CommandIds.subtreeIncludeMergesChangedOnly, "Include Merge Only if File was Changed");
      this.registry.add(CommandIds.subtreeIncludeMergesChangedAdded, "Include Merge if File was Changed or Added");
      this.registry.add(CommandIds.subtreeIncludeMergesInsignificant, "Include Merge Even if File was Not Changed");
      this.registry.add(CommandIds.logShowOnlyFirstParents, "Follow Only First Parent");
      this.registry.add(CommandIds.logTopoFiltering, "Show Graph While Filtering");
      this.registry.add(CommandIds.includeTrackedRemoteBranches, "Include Tracked Remote Branches");
      this.registry.add(CommandIds.logWorkingTreeIndexPermanent, "Show Working Tree Permanently");
      // The file-compare Save entry shares the primary-modifier binding with Stash All and Save As
      // above.
      this.registry.add(SaveActions.SAVE, FileCompareTexts.getSave()).setKey(PlatformKeys.PRIMARY_MODIFIER, 83);
      // MergeExecutor adds its actions first, then its option actions, with true as the first
      // argument of the option call.
      MergeExecutor.registerActions(this.registry);
      MergeExecutor.registerOptionActions(true, this.registry);
      // File Compare entries use the group string "File Compare " with a trailing space. The same
      // literal goes to the three CompareActions helpers, so the navigation, view and option
      // entries are registered under that identical string.
      this.registry.add(FileCompareActions.COMPARE, FileCompareTexts.getCompareTitle()).setGroup("File Compare ");
      CompareActions.registerNavigation("File Compare ", this.registry);
      CompareActions.registerView("File Compare ", this.registry);
      CompareActions.registerOptions("File Compare ", this.registry);
      // Index Editor views use fixed CTRL plus SHIFT with key codes 49 to 52, one per layout.
      // setGroup is chained before setKey, both on the entry that add returns.
      this.registry.add(IndexEditorViews.VIEW_ALL, "View All").setGroup("Index Editor").setKey(SWT.CTRL | SWT.SHIFT, 49);
      this.registry.add(IndexEditorViews.VIEW_HEAD_AND_INDEX, "View HEAD and Index").setGroup("Index Editor").setKey(SWT.CTRL | SWT.SHIFT, 50);
      this.registry.add(IndexEditorViews.VIEW_INDEX_AND_WORKING_TREE, "View Index and Working Tree").setGroup("Index Editor").setKey(SWT.CTRL | SWT.SHIFT, 51);
      this.registry.add(IndexEditorViews.VIEW_HEAD_AND_WORKING_TREE_ABOVE_INDEX, "View HEAD and Working Tree Above Index").setGroup("Index Editor").setKey(SWT.CTRL | SWT.SHIFT, 52);
      // Blame navigation entries sit in the "Blame " group, with a trailing space. They reuse ALT
      // with arrows, Home, End and Page Up, keystrokes that commit navigation and push entries
      // above also have.
      this.registry.add(BlameActions.NAVIGATE_HOME, BlameStrings.getGoToFirstCommitLabel()).setGroup("Blame ").setKey(SWT.ALT, SWT.HOME);
      this.registry.add(BlameActions.NAVIGATE_CHILD, BlameStrings.getGoToNextCommitLabel()).setGroup("Blame ").setKey(SWT.ALT, SWT.ARROW_UP);
      this.registry.add(BlameActions.NAVIGATE_PARENT, BlameStrings.getGoToPreviousCommitLabel()).setGroup("Blame ").setKey(SWT.ALT, SWT.ARROW_DOWN);
      this.registry.add(BlameActions.NAVIGATE_END, BlameStrings.getGoToLastCommitLabel()).setGroup("Blame ").setKey(SWT.ALT, SWT.END);
      this.registry.add(BlameActions.NAVIGATE_PAGE_UP, BlameStrings.getGoToPrecedingCommitLabel()).setGroup("Blame ").setKey(SWT.ALT, SWT.PAGE_UP);
      // Undo Go To gets Discard's binding. Line History uses the primary modifier with SHIFT and
      // the same key code as the Show Unchanged Files toggle.
      this.registry.add(BlameActions.NAVIGATE_BACK, BlameStrings.getUndoGoToLabel()).setGroup("Blame ").setKey(PlatformKeys.PRIMARY_MODIFIER, 90);
      this.registry.add(BlameActions.LINE_HISTORY, "Line History").setGroup("Blame ").setKey(PlatformKeys.PRIMARY_MODIFIER | SWT.SHIFT, 49);
      ConflictSolverActions.register("Conflict Solver", this.registry);
      // Conflict Solver actions go in under their group name, and ExtensionActions then adds its
      // entries after every built-in entry.
      ExtensionActions.registerActions(this.registry);
   }
}
