package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the graph selection: enabled while the selection has a target and the subclass
 * does not disable it, and performed on the selection.
 */
public abstract class GraphSelectionAction<T extends GraphSelection> extends BaseFileAction<T> {

    @NotNull
    protected final OperationSite site;

    protected GraphSelectionAction(@NotNull T selection, @NotNull OperationSite site) {
        super(selection, site);
        this.site = site;
    }

    protected abstract boolean hasTarget(@NotNull T selection);

    protected abstract boolean isDisabled(@NotNull T selection);

    protected abstract void performRebase(@NotNull T selection);

    @Override
    protected final boolean canPerform(@NotNull T selection) {
        return hasTarget(selection) && !isDisabled(selection);
    }

    @Override
    protected final void dispatch(@NotNull T selection) {
        performRebase(selection);
    }

    /**
     * Runs the body when every given history operation is enabled for the graph's repository;
     * otherwise the user is told which one is missing and nothing runs.
     */
    public static void perform(@NotNull RepositoryGraph graph, @NotNull Set operations, @NotNull String title,
                               @NotNull OperationSite site, @NotNull Runnable body) {
        for (Object operation : operations) {
            final HistoryOperation required = (HistoryOperation) operation;
            if (!graph.getFlags().contains(required)) {
                Dialogs.showMessage("shHistoryOperationDisabled", title,
                                    "The " + required.getLabel() + " extension is not enabled for this repository.",
                                    "Enable it in the repository settings to use this operation.", false,
                                    site.getDialogParent());
                return;
            }
        }
        body.run();
    }
}
