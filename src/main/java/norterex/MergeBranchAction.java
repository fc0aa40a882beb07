/*
 * Enables a merge when exactly one graph node is selected and it has no active item. Running the
 * action opens a force-option dialog and hands the choice to a MergeBranchTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MergeBranchAction extends HistoryAction<ViewState> {

  final ViewHost options;

  public MergeBranchAction(@NotNull ViewState state, @NotNull ViewHost options) {
    super(state);
    this.options = options;
    updateState();
  }

  @Override
  protected boolean isEnabledFor(@NotNull ViewState state) {
    GraphRef node = state.getSingleGraphItem(false);
    return node != null && !node.hasActiveItem();
  }

  @Override
  protected void runOn(@NotNull ViewState state) {
    // An excluded root ends the action silently, before any dialog opens.
    if (OperationApplicability.isExcluded(state.getRoot(), options)) {
      return;
    }
    GraphRef node = Assertions.assertNotNull(state.getSingleGraphItem(false));
    CommitId commitId = node.getCommitId();
    // A node without a commit id gives nothing to merge, so no dialog opens.
    if (commitId == null) {
      return;
    }
    ForceOptionDialog dialog = ForceOptionDialog.createMerge(options.getDialogParent());
    dialog.open(new MergeBranchTask(this, state, dialog, commitId));
  }
}
