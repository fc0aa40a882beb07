/*
 * Fills the commit graph's context menu from the current selection and the point clicked. A
 * local-changes row gets a short menu of commit, stage, unstage and discard. Any other selection
 * gets the full list of commit, branch, stash, rebase and reset commands. There, a ref found under
 * the click point by the hit tester turns generic entries into ref-specific checkout, merge, pull,
 * push, rename and delete actions. The bisect actions receive a shared list whose entries
 * menuDisposed disposes, together with the compare actions.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RefContextMenuPopulator implements MenuSource {
  /**
   * Handed to the bisect node actions and drained in menuDisposed, which disposes each entry as a
   * ToolAction.
   */
  private final List disposables = new ArrayList();
  private final ActionMap actionHandler;
  private final RepoView viewModel;
  private final com.miratra.norterex.RepoContext repoContext;
  private final BranchActionFactory hitTester;
  private final boolean reorderEnabled;
  private final LogGraphModel graphModel;
  private final LogWindowSelectionModel commitSelection;
  private final ProviderView extraItemsProvider;
  private final CompareActionBuilder extraActions;

  protected RefContextMenuPopulator(LogGraphModel graphModel,
                                    LogWindowSelectionModel commitSelection,
                                    @Nullable ProviderView extraItemsProvider,
                                    ActionMap actionHandler,
                                    RepoView viewModel,
                                    com.miratra.norterex.RepoContext repoContext,
                                    BranchActionFactory hitTester,
                                    boolean reorderEnabled) {
    this.graphModel = graphModel;
    this.commitSelection = commitSelection;
    this.extraItemsProvider = extraItemsProvider;
    this.actionHandler = actionHandler;
    this.viewModel = viewModel;
    this.repoContext = repoContext;
    this.hitTester = hitTester;
    this.reorderEnabled = reorderEnabled;

    // One compare builder lives as long as this populator and appends its actions at the end of
    // each populate.
    extraActions = new CompareActionBuilder(commitSelection, repoContext.getToolConfig(), viewModel, repoContext.getSession());
  }

  @Override
  public void populate(@NotNull Menu menu, @Nullable Point location) {
    if (menu == null) {
      failNotNull(0);
    }

    FileNode context = commitSelection.getRepositoryNode(false);
    // Repository-bound entries such as bisect, ref-specific checkout, merge, pull and push also
    // require VALID status.
    boolean validRepo = context != null && context.getStatus() == RepositoryStatus.VALID;
    ActionSet set = new ActionSet(menu, actionHandler);

    List selectedCommits = commitSelection.getSelectedCommits(false, true, true, true);
    List selectedCommitsWithRef = new ArrayList();
    // Only commits with a commit id count toward singleCommitWithRef; the others are dropped here.
    for (LogGraphCommit item : (List<LogGraphCommit>) selectedCommits) {
      if (item.getCommitId() != null) {
        selectedCommitsWithRef.add(item);
      }
    }
    LogGraphCommit firstSelected = (LogGraphCommit) CollectionSupport.firstOrNull((Iterable) commitSelection.getSelectedCommits(true, true, true, true));
    if (firstSelected != null) {
      LocalChangesRow row = firstSelected.getLocalChangesRow();
      if (row != null) {
        LocalChangesStatus status = row.getStatus();
        // Commit appears when there are staged or unstaged changes; for example, only unstaged
        // changes give commit and stage but not unstage.
        if (status.hasUnstagedChanges() || status.hasStagedChanges()) {
          set.add(CommandIds.commit);
        }
        if (status.hasUnstagedChanges()) {
          set.add(CommandIds.stage);
        }
        if (status.hasStagedChanges()) {
          set.add(CommandIds.unstage);
        }
        set.addSeparator();
        set.add(CommandIds.discard);
        // A local-changes row ends the menu here, before any of the commit or ref entries.
        return;
      }
    }

    // Null unless exactly one selected commit has an id; with two or more, the per-commit extra
    // actions further down are left out.
    LogGraphCommit singleCommitWithRef = (selectedCommitsWithRef.size() == 1) ? (LogGraphCommit) selectedCommitsWithRef.get(0) : null;

    DeleteTarget clickedItem = null;

    if (firstSelected != null && firstSelected.getCommitId() != null && context != null) {
      //
      // Branch and tag actions:
      //

      if (validRepo) {
        CommitId commitId = firstSelected.getCommitId();
        BisectState bisectState = Bisect.getState(context);
        // Bisect actions appear while a bisect is not complete, and after it completes only for
        // commits inside its range.
        if (commitId != null && bisectState != null && (!bisectState.isComplete() || firstSelected.isInBisectRange())) {
          set.add(NodeAction.newSingleAction(commitId, commitSelection, viewModel, disposables));
          set.add(NodeAction.newBatchAction(commitId, commitSelection, viewModel, disposables));
        }

        if (extraItemsProvider != null) {
          List extraCommitActions = extraItemsProvider.getItemActions(GraphProvider.of(context), firstSelected);
          if (extraCommitActions != null) {
            for (ActionBase action : (List<ActionBase>) extraCommitActions) {
              set.add(action);
            }
          }
        }
      }

      //
      // Does context menu refer to branch or tag head?
      //

      if (location != null) {
        // Hit testing needs a location; with none, clickedItem stays null and only generic ref
        // entries are shown.
        clickedItem = hitTester.findClickedItem(location, firstSelected, firstSelected.isCurrent());
      }
    }

    set.add(CommandIds.revealCommit);
    set.addSeparator();
    set.add(CommandIds.stashApply);
    set.addSeparator();
    set.add(CommandIds.stashRename);
    set.add(CommandIds.stashDrop);
    set.addSeparator();

    GitRef currentRef = clickedItem != null ? clickedItem.getRef() : null;
    // context is non-null whenever currentRef is, because clickedItem is set only inside the
    // context != null branch.
    boolean currentRefIsHead = currentRef != null && Objects.equals(context.getHeadRef(), currentRef);
    BranchStatus branchStatus = firstSelected != null ? firstSelected.getBranchStatus() : BranchStatus.EMPTY;

    //
    // Checkout of currently selected branch head:
    //

    if (validRepo && currentRef != null && !currentRefIsHead) {
      set.add(hitTester.newCheckoutAction(currentRef, branchStatus, context));
    } else {
      // When no ref was clicked, the repository is not valid, or the clicked ref is HEAD, the
      // generic checkout command is added straight to the menu.
      set.getMenu().addItem(AssertUtil.assertNotNull(set.createAction(CommandIds.checkout)));
    }

    set.add(CommandIds.branchAdd);
    set.add(CommandIds.branchAddTag);
    set.add(CommandIds.flowSupportStart);
    set.addSeparator();
    set.add(CommandIds.viewSetAnchorCommit);
    set.addSeparator();

    if (validRepo && currentRef != null && (currentRef.isBranch() || currentRef.isTag()) && !currentRefIsHead) {
      // Merging needs a clicked branch or tag that is not HEAD; otherwise the generic merge
      // command is listed.
      set.add(hitTester.newMergeAction(firstSelected.getCommitId(), currentRef, branchStatus, context));
    } else {
      set.add(CommandIds.merge);
    }

    set.add(CommandIds.cherryPick);
    set.add(CommandIds.revert);
    set.add(CommandIds.rebaseHeadTo);
    set.add(CommandIds.rebaseInteractive);
    set.add(CommandIds.branchSplit);

    ActionSet subtreeMenu = set.addSubmenu("Subtree");
    RepoPath subtreePath = firstSelected != null ? firstSelected.getBranchStatus().getSubtreePath(true) : null;
    // Subtree actions need a subtree path other than the root; the ref is passed only when the
    // clicked ref is a branch, otherwise null.
    if (validRepo && firstSelected != null && subtreePath != null && !subtreePath.isRoot()) {
      GitRef subtreeRef = (currentRef != null && currentRef.isBranch()) ? currentRef : null;
      subtreeMenu.add(hitTester.newApplyAction(subtreeRef, firstSelected, context));
      subtreeMenu.add(hitTester.newRevertAction(subtreeRef, firstSelected, context));
    }
    // The submenu is always created and is disabled when nothing was added to it.
    subtreeMenu.getMenu().disableIfEmpty();

    set.addSeparator();
    set.add(CommandIds.reset);
    set.add(CommandIds.resetAdvanced);
    set.addSeparator();

    // Pull and push are offered for a clicked ref that is not a remote branch; otherwise the
    // generic push-commits command is listed.
    if (validRepo && currentRef != null && !currentRef.isRemoteBranch(true)) {
      set.add(hitTester.newPullAction(currentRef, context));
      set.add(hitTester.newPushAction(currentRef, context));
    } else {
      set.add(CommandIds.pushCommits);
    }

    if (validRepo && currentRef != null && extraItemsProvider != null) {
      ActionBase pushCommitsAction = PushActions.createPushCommitsAction(context, currentRef, extraItemsProvider, viewModel);
      if (pushCommitsAction != null) {
        set.add(pushCommitsAction);
      }
    }

    set.addSeparator();

    // Rename and delete apply only to local branches, remote branches and tags; delete receives
    // the whole clicked item, not just its ref.
    if (currentRef != null && (currentRef.isLocalBranch() || currentRef.isRemoteBranch(true) || currentRef.isTag())) {
      set.add(hitTester.newRenameAction(currentRef, context));
      set.add(hitTester.newDeleteAction(clickedItem, context));
      set.addSeparator();
    }

    set.add(CommandIds.editCommitMessage);
    set.add(CommandIds.editCommitAuthor);
    set.add(CommandIds.squashCommits);
    if (reorderEnabled) {
      set.getMenu().addInfoItem("Reorder Commits\tDrag & Drop");
    }

    set.addSeparator();
    set.add(CommandIds.fixup);
    set.add(CommandIds.copyCommitMessage);
    set.add(CommandIds.copyCommitHash);

    //
    // Extra global menu items:
    //

    if (extraItemsProvider != null) {
      set.addSeparator();
      ToolsMenuContributor.contribute(location, commitSelection, set.getMenu(), extraItemsProvider, repoContext.getWindow());
      ScriptMenuContributor.contribute(location, commitSelection, set.getMenu(), extraItemsProvider, repoContext.getWindow());
      set.addSeparator();
      PluginMenuContributor.contribute(location, commitSelection, set.getMenu(), extraItemsProvider, repoContext.getWindow(), viewModel);
      set.addSeparator();

      // This repeats the earlier extraItemsProvider lookup, but for the single commit with an id
      // rather than the first selected one.
      if (validRepo && singleCommitWithRef != null) {
        List commitActions = extraItemsProvider.getItemActions(GraphProvider.of(context), singleCommitWithRef);
        if (commitActions != null) {
          for (ActionBase action : (List<ActionBase>) commitActions) {
            set.add(action);
          }
        }
      }
    }

    //
    // Extra local menu items:
    //

    set.addSeparator();

    FileNode tempContext = commitSelection.getRepositoryNode(false);
    // With no repository node, populate stops here, so the compare actions and separator cleanup
    // are not applied.
    if (tempContext == null) {
      return;
    }

    Set selectedCommitIds = CommitIds.collect(selectedCommits);
    extraActions.buildActions(selectedCommitIds, tempContext, set);

    set.getMenu().cleanUpSeparators();
  }

  @Override
  public void menuDisposed(@NotNull Menu menu) {
    if (menu == null) {
      failNotNull(1);
    }

    for (ToolAction disposable : (List<ToolAction>) disposables) {
      disposable.dispose();
    }
    // Clearing lets the next menu start with an empty list, so no entry is disposed twice.
    disposables.clear();

    extraActions.dispose();
  }

  private static void failNotNull(int i) {
    String str = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(str);
  }
}
