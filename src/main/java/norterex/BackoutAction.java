/*
 * Offers backing out the single commit selected in a history view. It is shown only for the root
 * view, and enabled only for one selected graph item that has a commit id and no active item.
 * Running it, unless the root is excluded, asks for confirmation and passes a ShowCommitTask with
 * the commit id to the dialog.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BackoutAction extends HistoryAction {
  final ViewHost actionContext;

  public BackoutAction(@NotNull ViewState viewState, @NotNull ViewHost actionContext) {
    super(viewState);
    this.actionContext = actionContext;
    this.refreshState();
  }

  protected boolean canRun(@NotNull ViewState viewState) {
    // Passing false turns a selected item without a commit id into null, which disables the
    // action.
    GraphRef node = viewState.getSingleGraphItem(false);
    return node != null && !node.hasActiveItem();
  }

  protected void runBackout(@NotNull ViewState viewState) {
    RepositoryRoot root = viewState.getRoot();
    if (!OperationApplicability.isExcluded(root, this.actionContext)) {
      CommitId commitId = Assertions.notNull(viewState.getSelectedRevision()).getRevision();
      (new ConfirmDialog("shCommitBackoutConfirm", BackoutTexts.getTitle(), "Do you want to backout?", "This will backout (revert) the selected commit onto your HEAD.", BackoutTexts.getConfirmLabel(), false, this.actionContext.getDialogParent())).show(new ShowCommitTask(this, root, commitId));
    }
  }

  protected boolean isVisible(@NotNull ViewState viewState) {
    if (!viewState.getRepoRef().isRoot()) {
      return false;
    } else {
      return super.isVisible((Object)viewState);
    }
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return this.canRun((ViewState)node);
  }

  @Override
  protected boolean isVisible(@NotNull Object node) {
    return this.isVisible((ViewState)node);
  }

  @Override
  protected void runAction(@NotNull Object node) {
    this.runBackout((ViewState)node);
  }
}
