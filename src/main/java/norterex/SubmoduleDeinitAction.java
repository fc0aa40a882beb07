/*
 * Context action that deinitializes a selected submodule after confirmation. Visibility needs only
 * a working-tree status. Enabling needs both a supported index status and one of the listed
 * working-tree states. perform shows a confirm dialog and hands it SubmoduleDeinitConfirmed with
 * the chosen submodule.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class SubmoduleDeinitAction extends AbstractRepoAction {

    /**
     * Working-tree states allowed for deinit. Unlike deactivation, UNINITIALIZED is absent, while
     * INACTIVE and the changed and missing states are included.
     */
    private static final Set submoduleTypes = WorkingTreeStatusType.setOf(new WorkingTreeStatusType[]{
            WorkingTreeStatusType.EMPTY,
            WorkingTreeStatusType.INACTIVE,

            WorkingTreeStatusType.UNCHANGED,
            WorkingTreeStatusType.ASSUMED_UNCHANGED,
            WorkingTreeStatusType.ASSUMED_MODIFIED,
            WorkingTreeStatusType.MISSING,

            WorkingTreeStatusType.MODIFIED,
    });

    /**
     * Only entries the index holds qualify (unchanged, staged or newly added), in addition to a
     * matching working-tree state.
     */
    private static final Set supportedTypes = IndexStatus.setOf(new IndexStatus[]{
            IndexStatus.unchanged,
            IndexStatus.modified,
            IndexStatus.added,
    });

    public SubmoduleDeinitAction(RepoView view) {
        super(view);
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        ScanFilters scanFilters = context.getSelection().getFilters();
        if (scanFilters == null) {
            return false;
        }

        IndexStatus indexStatus = scanFilters.getIndexStatus();
        WorkingTreeStatusType workingTreeStatus = scanFilters.getWorkingTreeStatus();
        // Both sets must match. For example, an UNCHANGED working tree paired with an index status
        // outside the three listed stays disabled.
        return supportedTypes.contains(indexStatus) && submoduleTypes.contains(workingTreeStatus);
    }

    @Override
    public boolean isVisible(@NotNull ActionContext context) {
        ScanFilters scanFilters = context.getSelection().getFilters();
        return scanFilters != null && scanFilters.getWorkingTreeStatus() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        DialogParent parent = this.view.getDialogParent();
        SubmoduleInfo submodule = Assertions.check(context.getSelection().getFilters()).getSubmodule();

        // The skip hint names the unregister action as the way to remove the submodule itself.
        new ConfirmDialog(
                "sgSubmoduleDeinitConfirm",
                SubmoduleTexts.getDeinitSubmoduleName(),
                SubmoduleStrings.deinitSubmoduleMessage(submodule.getPath()),
                SubmoduleStrings.deinitSkipHint(),
                SubmoduleTexts.getDeinitName(),
                false,
                parent
        ).show(new SubmoduleDeinitConfirmed(this, submodule));
    }
}
