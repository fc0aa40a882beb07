/*
 * Decides how to commit from a one-item selection. It is enabled when the selected files include a
 * committable status, or in revision mode when matchesAll holds for the rebase states. Running it
 * branches on the repository state: rebasing and cherry-picking are continued after a confirm
 * dialog, and merging and unshelving get their own flows. Otherwise the entries are scanned from a
 * revision or taken from the file selection, and commitChanges schedules a FilteredCommitTask.
 * commitSelected then opens the commit dialog, whose confirmation leads to CommitFilesTask.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CommitAction extends BaseAction {
  /**
   * Both the enable check and the StateFilter of each commit path below use this set.
   */
  static final Set COMMITTABLE_STATES = FileStatus.setOf(FileStatus.ADDED, FileStatus.COPIED, FileStatus.MISSING, FileStatus.MODIFIED, FileStatus.MERGED, FileStatus.REMOVED,
      FileStatus.UNTRACKED);

  private static final Set REBASE_STATES = RepoStates.setOf(RepoStates.STATE_1, RepoStates.STATE_4);

  final ChooserServices commitQueue;
  final UiContext commitOptions;
  final ActionServices actionContext;
  final ChangeActionDispatcher fileChooser;
  private final RebaseTools rebaseTools;
  final CommitStateProvider changeListSource;
  final UiSettings dialogs;

  public CommitAction(@NotNull CommitStateProvider changeListSource, @NotNull ActionContext selection, @NotNull UiContext commitOptions, @NotNull ActionServices actionContext,
      @NotNull ChangeActionDispatcher fileChooser, @NotNull ChooserServices commitQueue, @NotNull RebaseTools rebaseTools, @NotNull UiSettings dialogs) {
    super(selection, actionContext);
    this.changeListSource = changeListSource;
    this.commitQueue = commitQueue;
    this.commitOptions = commitOptions;
    this.actionContext = actionContext;
    this.fileChooser = fileChooser;
    this.rebaseTools = rebaseTools;
    this.dialogs = dialogs;
    this.refreshState();
  }

  protected boolean canExecute(@NotNull ActionContext selection) {
    // More or fewer than one selected item disables the action; runCommit asserts the same count.
    if (selection.getSelectedItems().size() != 1) {
      return false;
    } else {
      FileSelection fileSelection = selection.getFileSelection();
      RevisionSelectionState selectionState = selection.getSelectionState();
      if (fileSelection.hasStatusIn(COMMITTABLE_STATES)) {
        return true;
      } else {
        // Without committable files, only a revision-mode selection whose state satisfies
        // matchesAll for REBASE_STATES enables it.
        return selectionState.isRevisionMode() && selectionState.matchesAll(REBASE_STATES);
      }
    }
  }

  protected boolean isVisible(@NotNull ActionContext selection) {
    // Visible when there are changes or a revision state, even if canExecute then disables it.
    if (selection.getFileSelection().getChangeCount() > 0) {
      return true;
    } else {
      return selection.getSelectionState().getRevisionState() != null;
    }
  }

  protected void runCommit(@NotNull ActionContext selection) {
    Set set = selection.getSelectedItems();
    Assertions.require(set.size() == 1);
    RevisionSelectionState selectionState = selection.getSelectionState();
    FileSelection fileSelection = selection.getFileSelection();
    // The single selected item is taken as the repository graph; an item of another type would
    // fail this cast.
    RepositoryGraph graph = (RepositoryGraph)set.iterator().next();
    StateFilter filter = new StateFilter(COMMITTABLE_STATES);
    RepositoryState state = graph.getState();
    if (state == RepositoryState.REBASING) {
      DialogParent parent = this.actionContext.getDialogParent();
      // A dirty graph ends the flow with a warning instead of the confirm dialog, so the rebase is
      // not continued over conflicts.
      if (graph.isDirty()) {
        Dialogs.showWarning("shCommitCantContinueRebaseWithConflict", DialogTexts.getTitle(), "Can't continue the rebase with local conflict.", "Please resolve the conflicts first.", false, parent);
        return;
      }

      (new ConfirmDialog("shCommitRebsaeContinue", RebaseTexts.getRebaseName(), "Do you want to continue the rebase?", "The repository is in 'rebasing' state. Instead of committing, you may continue the rebase.", "Continue", false, parent)).show(new ContinueRebaseTask(this, graph));
    } else if (state == RepositoryState.CHERRY_PICKING) {
      DialogParent parent = this.actionContext.getDialogParent();
      // Same rule as for rebasing: conflicts must be resolved before continuing.
      if (graph.isDirty()) {
        Dialogs.showWarning("shCommitCantContinueCherryPickWithConflict", DialogTexts.getTitle(), "Can't continue the cherry-pick with local conflict.", "Please resolve the conflicts first.", false, parent);
        return;
      }

      (new ConfirmDialog("shCommitCherryPickContinue", CherryPickTexts.getTitle(), "Do you want to continue the cherry-pick?", "The repository is in 'cherry-picking' state. Instead of committing, you may continue the cherry-pick.", "Continue", false, parent)).show(new ContinueCherryPickTask(this, graph));
    } else if (state == RepositoryState.MERGING) {
      // The merge commit is scanned from a new node of the graph, not from the file selection.
      this.actionContext.getOperationHost().schedule(new MergeCommitTask(this, filter, graph.createNode(), graph));
    } else if (state == RepositoryState.UNSHELVING) {
      UnshelveAction.confirmUnshelve(true, false, graph, this.actionContext);
    } else {
      RevisionState revisionState = selectionState.getRevisionState();
      // A revision selection is scanned first, and its ConfirmedCommitCallback calls commitChanges
      // with fromRevision true; plain file selections go straight in with false.
      if (revisionState != null) {
        this.actionContext.getOperationHost().schedule(new ConfirmedCommitCallback(this, filter, revisionState.getSource(), graph));
      } else {
        this.commitChanges(CommitEntryList.fromSource(fileSelection, new StateFilter(COMMITTABLE_STATES)), graph, false);
      }

    }
  }

  final void commitChanges(CommitEntryList entries, RepositoryGraph graph, boolean fromRevision) {
    // An empty list only shows an info dialog; nothing is scheduled.
    if (entries.isEmpty()) {
      Dialogs.showInfo("shCommitNoFilesFound", DialogTexts.getTitle(), "There is nothing to commit.", "No changed files were found in your repository.", false, this.actionContext.getDialogParent());
    } else {
      this.actionContext.getOperationHost().schedule(new FilteredCommitTask(this, graph, entries, fromRevision));
    }
  }

  /**
   * The same restored message store goes to the dialog and to CommitFilesTask, so the dialog and
   * the commit share one message.
   */
  void commitSelected(RepositoryGraph graph, CommitEntryList entries) {
    PendingMessageStore messageStore = this.createMessageStore(graph);
    DetectMovesState detectMovesState = this.changeListSource.getState(graph);
    CommitViewOptions viewOptions = this.changeListSource.getSettings();
    (new CommitDialog(entries, true, true, null, "not applicable while in merging state", this.fileChooser, graph, this.commitQueue, this.commitOptions, detectMovesState, viewOptions, messageStore, this.dialogs, this.actionContext.getDialogParent())).show(new CommitFilesTask(this, graph, messageStore));
  }

  private PendingMessageStore createMessageStore(RepositoryGraph graph) {
    PendingMessageStore messageStore = new PendingMessageStore(graph);

    // A failed restore does not stop the dialog from opening.
    try {
      messageStore.restore();
    } catch (OperationFailedException ignored) {
      // the store stays empty if nothing can be restored
    }

    return messageStore;
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return this.canExecute((ActionContext)node);
  }

  @Override
  protected boolean isVisible(@NotNull Object node) {
    return this.isVisible((ActionContext)node);
  }

  @Override
  protected void runAction(@NotNull Object node) {
    this.runCommit((ActionContext)node);
  }
}
