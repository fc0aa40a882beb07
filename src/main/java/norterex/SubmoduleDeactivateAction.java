/*
 * Context action that deactivates a selected submodule after the user confirms. It is visible for
 * any selection that carries a working-tree status, but enabled only for EMPTY or UNINITIALIZED
 * ones. perform opens a confirm dialog and hands it SubmoduleDeactivateConfirmed to run on
 * confirmation.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleDeactivateAction extends AbstractRepoAction {

    /**
     * The working-tree states for which deactivation is enabled.
     */
    private static final Set submoduleTypes = WorkingTreeStatusType.setOf(new WorkingTreeStatusType[]{
            WorkingTreeStatusType.EMPTY,
            WorkingTreeStatusType.UNINITIALIZED,
    });

    public SubmoduleDeactivateAction(RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        ScanFilters scanFilters = context.getSelection().getFilters();
        // Without filters the selection carries no status, so the action stays disabled.
        if (scanFilters == null) {
            return false;
        }

        WorkingTreeStatusType status = scanFilters.getWorkingTreeStatus();
        return submoduleTypes.contains(status);
    }

    @Override
    public boolean isVisible(@NotNull ActionContext context) {
        ScanFilters scanFilters = context.getSelection().getFilters();
        return scanFilters != null && scanFilters.getWorkingTreeStatus() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        DialogParent parent = view.getDialogParent();
        SubmoduleInfo submodule = Assertions.check(context.getSelection().getFilters()).getSubmodule();

        // Nothing changes yet; the work starts from the SubmoduleDeactivateConfirmed passed to
        // show.
        new ConfirmDialog(
                "sgSubmoduleDeactivateConfirm",
                "Deactivate Submodule",
                "Do you want to deactivate " + "submodule '" + submodule.getPath().getNativePath() + "'?",
                "Deactivating a submodule will hide it from the Files view. To reactive the submodule later, toggle display of ignored files and reinitialize the submodule.",
                "Deactivate",
                false,
                parent
        ).show(new SubmoduleDeactivateConfirmed(this, submodule));
    }
}
