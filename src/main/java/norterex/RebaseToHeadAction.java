/*
 * A history action that applies the commits up to a selected graph item onto HEAD. It is offered
 * for one graph item without an active item and enabled only at a repository root; performing it
 * runs the rebase modifiability check, asks for confirmation and hands a RebaseToHeadJob to the
 * dialog.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class RebaseToHeadAction extends HistoryAction {
  /**
   * Package-private because RebaseToHeadJob reads this field and the tree model when it runs.
   */
  final CommandHost operationContext;
  final ChooserTreeModel treeModel;

  public RebaseToHeadAction(@NotNull ViewState state, @NotNull CommandHost operationContext, @NotNull ChooserTreeModel treeModel) {
    super(state);
    this.operationContext = operationContext;
    this.treeModel = treeModel;
    updateState();
  }

  protected boolean isApplicable(@NotNull ViewState node) {
    GraphRef graphItem = node.getSingleGraphItem(false);
    return graphItem != null && !graphItem.hasActiveItem();
  }

  protected void execute(@NotNull ViewState node) {
    RepositoryRoot handle = node.getRoot();
    ModifiableCheck.check(handle, Collections.singleton(HistoryOperation.REBASE), RebaseTexts.getRebaseName(), operationContext, () -> {
      // An excluded root ends the callback before any dialog is shown.
      if (OperationApplicability.isExcluded(handle, operationContext)) {
        return;
      }
      // requireNonNull fails rather than letting a null selection reach the job.
      CommitId onto = Check.requireNonNull(node.getSingleGraphItem(false)).getCommitId();
      ConfirmDialog dialog = new ConfirmDialog(
              "shLogRebaseToHeadConfirm",
              "Rebase to HEAD",
              "Should commits be rebased to HEAD?",
              "This will apply commits up to the selected one to HEAD, just like a sequence of cherry-pick && commit would do.",
              "Rebase to HEAD", false, operationContext.getDialogParent());
      dialog.show(new RebaseToHeadJob(this, handle, onto));
    });
  }

  protected boolean isEnabled(@NotNull ViewState node) {
    if (!node.getRepoRef().isRoot()) {
      return false;
    }
    return super.isEnabled((Object) node);
  }

  @Override
  protected boolean isApplicable(@NotNull GenericNode genericNode) {
    return isApplicable((ViewState) genericNode);
  }

  @Override
  protected boolean isEnabled(@NotNull Object object) {
    return isEnabled((ViewState) object);
  }

  @Override
  protected void perform(@NotNull Object object) {
    execute((ViewState) object);
  }
}
