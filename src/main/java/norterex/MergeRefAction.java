/*
 * Menu action that merges the selected branch ref into HEAD once the user confirms. The callbacks
 * cast their context to MenuContext. The action is visible whenever a ref is selected. It is
 * enabled only with a repository and a non-local ref that has a commit. perform passes the ref to
 * mergeBranch, which stops if the operation is excluded, a merge is in progress or the ref has no
 * commit. Otherwise it opens a confirm dialog and hands it a MergeRefTask for the commit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MergeRefAction extends MenuAction {

  public static void mergeBranch(RefNode fileContext, RepositoryRoot repo,
                                 ActionCallback callback, DialogParent dialogParent) {
    if (OperationApplicability.isExcluded(repo, callback)) {
      return;
    }
    LogEntry commit = fileContext.getCommit();

    // The state check comes first, so the in-progress message shows even when the ref has no
    // commit.
    if (!checkRepositoryState(repo, dialogParent) || commit == null) return;

    String name = fileContext.getRef().getShortName();
    ConfirmDialog gDialog = new ConfirmDialog("shMergeBranchConfirm",
                                       MergeTexts.getWindowTitle(),
                                       "Do you want to merge branch '" + name + "'?",
                                       "This will prepare a merge commit joining your current HEAD with the selected branch.",
                                       MergeTexts.getButtonText(),
                                       false, dialogParent);

    // The task is given to the dialog rather than run here.
    gDialog.open(new MergeRefTask(commit, callback, repo));
  }

  /**
   * False, after telling the user, while a merge is already in progress.
   */
  private static boolean checkRepositoryState(@NotNull RepositoryRoot repo, @NotNull DialogParent dialogParent) {
    // Only the MERGING state blocks; every other state lets the merge go on.
    if (repo.getState() != RepositoryState.MERGING) return true;

    Dialogs.showMessage("shMergeInProgress", MergeTextsBase.getWindowTitle(),
                 "There is currently a Merge in progress.",
                 "You have to finish the Merge before you can continue.",
                 false, dialogParent);
    return false;
  }

  public MergeRefAction(@NotNull MenuContext menu, @NotNull ActionCallback callback) {
    super(menu, callback);

    updateState();
  }

  protected boolean isEnabledFor(@NotNull MenuContext menu) {
    if (menu.getRepository() == null) return false;

    RefNode treeNode = menu.getBrowserState().getSelectedRef();

    // Local refs are refused, so only refs that are not local and whose commit is known enable the
    // action.
    return treeNode != null && !treeNode.isLocal() && treeNode.getCommit() != null;
  }

  protected boolean isMergeable(@NotNull MenuContext menu) {
    return menu.getBrowserState().getSelectedRef() != null;
  }

  protected void merge(@NotNull MenuContext menu) {
    RepositoryRoot repo = Assertions.notNull(menu.getRepository());

    DialogParent dialogParent = actionCallback.getDialogParent();

    // Repository and selected ref are both non-null whenever isEnabledFor holds.
    mergeBranch(Assertions.notNull(menu.getBrowserState().getSelectedRef()), repo, actionCallback, dialogParent);
  }

  /**********************************************************************************************
   * Callbacks
   **********************************************************************************************/

  @Override
  protected boolean isEnabled(@NotNull ActionContext menu) {
    return isEnabledFor((MenuContext) menu);
  }

  @Override
  protected boolean isVisible(@NotNull Object objectContext) {
    return isMergeable((MenuContext) objectContext);
  }

  @Override
  protected void perform(@NotNull Object objectContext) {
    merge((MenuContext) objectContext);
  }
}
