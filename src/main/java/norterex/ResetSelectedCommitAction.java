/*
 * Resets HEAD to the branch selected in the panel's primary branch list, routing through
 * ResetDialogAction.confirmReset with the askFirst flag given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ResetSelectedCommitAction extends AbstractBranchPanelAction {

  private final boolean askFirst;
  
  public ResetSelectedCommitAction(boolean askFirst, BranchPanelModel model, RepoView repository) {
    super(model, repository);
    this.askFirst = askFirst;

    init();
  }
  
  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    BranchPanelModel model = (BranchPanelModel) node;
    if (model.getSingleSelection() == null) {
      return false;
    }

    // Enabling needs both a single repository node and a selected primary branch.
    return model.getPrimaryBranches().getSelectedBranch() != null;
  }

  @Override
  protected void perform(@NotNull Object o) {
    BranchPanelModel model = (BranchPanelModel) o;
    ModelNode repository = Checks.requireNonNull(model.getSingleSelection());

    DialogParent parent = this.repository.getDialogParent();
    if (!AbstractRepoAction.checkPreconditions(repository, ResetMessages.getHelpKey(), parent)) {
      return;
    }

    GitBranchNode selected = model.getPrimaryBranches().getSelectedBranch();
    // The selected branch is read again when the action is performed; if none is selected, the
    // action does nothing.
    if (selected == null) {
      return;
    }

    ResetDialogAction.confirmReset(askFirst, repository, selected.getRefName(), false, this.repository);
  }
}
