/*
 * Offers an action whose enablement and effect both come from BranchCloser. It is enabled when a
 * close applies to the branch browser state, and when run it closes the branch through the host's
 * operation host and dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CommitQueryAction extends HistoryAction<ViewState> {

  private final ViewHost options;

  public CommitQueryAction(@NotNull ViewState state, @NotNull ViewHost options) {
    super(state);
    this.options = options;
    updateState();
  }

  @Override
  protected boolean isEnabledFor(@NotNull ViewState state) {
    return BranchCloser.isCloseApplicable(state.getBranchesState());
  }

  @Override
  protected void runOn(@NotNull ViewState state) {
    BrowserState tree = state.getBranchesState();
    BranchCloser.closeBranch(tree, options.getOperationHost(), options.getDialogParent());
  }
}
