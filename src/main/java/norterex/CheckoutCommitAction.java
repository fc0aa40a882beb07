/*
 * Offers a branch-browser action that is enabled only for a selected ref that is not local. When
 * run, it passes the single selected branch, the repository root, the host and its dialog parent
 * to BranchMerger.mergeBranch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class CheckoutCommitAction extends HistoryAction<ViewState> {

  private final ViewHost options;

  public CheckoutCommitAction(@NotNull ViewState state, @NotNull ViewHost options) {
    super(state);
    this.options = options;
    updateState();
  }

  @Override
  protected boolean isEnabledFor(@NotNull ViewState state) {
    RefNode node = state.getBranchesState().getSelectedRef();
    // The action is disabled both when nothing is selected (null) and when the selected ref is
    // local.
    return node != null && !node.isLocal();
  }

  @Override
  protected boolean isHeadEnabled(@NotNull ViewState state) {
    return state.getBranchesState().hasSelection();
  }

  @Override
  protected void runOn(@NotNull ViewState state) {
    DialogParent owner = options.getDialogParent();
    BrowserState tree = state.getBranchesState();
    BranchNode node = tree.getSingleBranch();
    RepositoryRoot root = state.getRoot();
    BranchMerger.mergeBranch(node, root, options, owner);
  }
}
