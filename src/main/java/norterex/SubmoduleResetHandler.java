/*
 * Action for resetting the selected submodule. It is visible whenever the selection has a working
 * tree status, but enabled only for resettable states. Performing it opens a confirmation that is
 * given a SubmoduleSyncTask.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleResetHandler extends AbstractRepoAction {
  public static boolean isSubmoduleResettable(@NotNull ScanFilters submodule) {
    IndexStatus status = submodule.getIndexStatus();
    // Any staged change blocks the reset, while a null or unchanged index status passes. After
    // that, only the MISSING, MODIFIED and URL_MISMATCH working tree states allow it; for example,
    // an unchanged index with a MODIFIED submodule is resettable.
    if(status != null && status != IndexStatus.unchanged) {
      return false;
    } else {
      WorkingTreeStatusType wtStatus = submodule.getWorkingTreeStatus();
      return wtStatus == WorkingTreeStatusType.MISSING? true : (wtStatus == WorkingTreeStatusType.MODIFIED? true : wtStatus == WorkingTreeStatusType.URL_MISMATCH);
    }
  }

  public static void showResetConfirm(RepoView view, ScanFilters scanFilters) {
    (new ConfirmDialog("sgSubmoduleResetConfirm", SubmoduleTexts.getResetSubmoduleName(), SubmoduleStrings.resetSubmoduleMessage(scanFilters.getPath()), SubmoduleStrings.resetCheckoutHint(), SubmoduleTexts.getResetName(), false, view.getRepositoryPaths())).open(new SubmoduleSyncTask(view, scanFilters));
  }

  public SubmoduleResetHandler(@NotNull RepoView view) {
    super(view);
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context) {
    ScanFilters scanFilters = context.getSelection().getFilters();
    return scanFilters != null && isSubmoduleResettable(scanFilters);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // perform relies on the selection having filters, which isEnabled also requires.
    ScanFilters scanFilters = Assertions.checkNotNull(context.getSelection().getFilters());
    showResetConfirm(this.view, scanFilters);
  }

  @Override
  public boolean isVisible(@NotNull ActionContext context) {
    ScanFilters scanFilters = context.getSelection().getFilters();
    return scanFilters != null && scanFilters.getWorkingTreeStatus() != null;
  }
}
